/*
 * Gives each packet type of the protocol an int code, banded by value: small codes up to 0x1F,
 * forwarding and NAT codes at 0x100 and 0x200 to 0x218, configuration at 0x500 to 0x600, server
 * exchanges from 0x8000 to 0x8056, and the 0x9100 to 0x9104 device commands. The class has no
 * state or methods. Each field is a static final int with a constant initializer, so Java copies
 * its value into classes that use it, and those classes must be recompiled after a value changes.
 * In paired names such as TP_GETDEVADDR and TP_RESPDEVADDR, the reply is the request plus one:
 * 0x8000 and 0x8001.
 */
package com.brirolor.intercom.protocol;

/**
 * Values 0x01 to 0x07 each have two names: TP_MAIL and TP_DEV_ADDDEL are 0x01, TP_SIP and
 * TP_DEV_ADDDEL_R 0x02, TP_WAP and TP_DEV_HEARTBEAT 0x03, TP_ALARM and TP_CALL 0x04, TP_GPRS and
 * TP_GETAVPORT 0x05, TP_PING and TP_GETROOMDOORINF 0x06, TP_GETCENTERINF and TP_IPDOWN 0x07. The
 * type value alone cannot tell the two names of a pair apart, and a Java switch cannot list both
 * as case labels, because duplicate labels do not compile.
 */
public class PacketTypeCommunication {

	/**
	 * 邮件类型
	 */
	public final static int TP_MAIL = 0x01;

	/**
	 * SIP类型
	 */
	public final static int TP_SIP = 0x02;

	/**
	 * WAP类型
	 */
	public final static int TP_WAP = 0x03;

	/**
	 * 启动连接上层推送，后更改为ALARM（报警推送）
	 */
	public final static int TP_GPRS = 0x05;

	// --------------------------------------
	// rtp传输包类型
	// --------------------------------------
	/**
	 * 报警请求
	 */
	public final static int TP_ALARM = 0x04;

	/**
	 * 呼叫用户
	 */
	public final static int TP_CALL = 0x04;

	/**
	 * 取语音端口
	 */
	public final static int TP_GETAVPORT = 0x05;

	/**
	 * PING包
	 */
	public final static int TP_PING = 0x06;

	/**
	 * 取门口机信息和中心机信息
	 */
	public final static int TP_GETROOMDOORINF = 0x06;
	/**
	 * 取中心机信息
	 */
	public final static int TP_GETCENTERINF = 0x07;
	
	/**
	 * Shares 0x07 with TP_GETCENTERINF just above. That name differs by one letter from
	 * TP_GETCENTERINFO, which is 0x8010, so check which one is meant before using either.
	 */
	public final static int TP_IPDOWN = 0x07;
	
	/**
	 * 图片类型
	 */
	public final static int TP_PICTURE = 0x08;

	/**
	 * 通知
	 */
	public final static int TP_AFFICHE = 0x09;
	
	/**
	 * 警卫
	 */
	public final static int TP_GUARD = 0x0A;
	
	/**
	 * 警卫主动读卡
	 */
	public final static int TP_GUARDCARD = 0x0B;
	
	/**
	 * 下发用户卡
	 */
	public final static int TP_USERCARD = 0x0C;
	
	/**
	 * 音频下发 
	 */
	public final static int TP_DOWNMUSIC = 0x0D;
	
	/**
	 * 图片下发
	 */
	public final static int TP_IMAGE = 0x0E;
	
	/**
	 * 用户刷卡后刷新远端数据
	 */
	public final static int TP_USERREFRESH = 0x0F;
	
	/**
	 * 通过Ip取用户对象
	 */
	public final static int TP_GETUSERIP = 0x10;
	
	/**
	 * 验证通讯密码
	 */
	public final static int TP_VERIFYPWD = 0x11;
	
	/**
	 * 监视
	 */
	public final static int TP_MONITOR = 0x12;
	
	/**
	 * 监视移动侦测报警信息
	 */
	public final static int TP_MONITOROVER = 0x13;
	
	/**
	 * 门口机下发的身份证的信息
	 */
	public final static int TP_IDCARDDOWN = 0x18;
	
	/**
	 * 中心读取数据卡IP
	 */
	public final static int TP_READIP = 0x19;
	
	/**
	 * controlCenter互通设备playsound的音频下发
	 */
	public final static int TP_MEDIA = 0x1C;
	/**
	 * 通告从服务器下发，二维码小区ID，软件版本
	 */
	public final static int TP_DOWNANSWER = 0x1D;
	
	/**
	 * 新版本MP3下发
	 */
	public final static int TP_MP3TIMECTRL = 0x1F;
	/**
	 * 物业公告下发Mail类型
	 */
	public final static int TP_PUBLICMAIL = 0x1B;
	/**
	 * mobileuser获取视频信息的回复是否执行下载程序
	 */
	public final static int TP_COMPARELIST = 0x1E;
	
	/**
	 * 用户信息下发
	 */
	public final static int TP_CALLUSER = 0x16;
	/**
	 * ddns取用户信息
	 */
	public final static int TP_CALLUSER2 = 0x8051;
	/**
	 * ddns返回用户信息
	 */
	public final static int TP_RETCALLUSER2 = 0x8052;
	/**
	 * 用户访问记录上传
	 */
	public final static int TP_USERIDRECORD = 0x1A;
	/**
	 * 远程访问设备类设备在DDNS中注册
	 */
	public final static int TP_ONLINE = 0x8005;
	
	/**
	 * 门口机向服务器请求访问设备IP地址及信息
	 */
	public final static int TP_GETDEVADDR = 0x8000;
	
	/**
	 * 服务器向门口机返回设备地址
	 */
	public final static int TP_RESPDEVADDR = 0x8001;
	
	/**
	 * 请求配置地址
	 */
	public final static int TP_GETCONFIGADDR = 0x8002;
	
	/**
	 * 返回配置地址
	 */
	public final static int TP_RESCONFIGADDR = 0x8003;
	
	/**
	 * 门禁相关证书注册,向从服务器注册
	 */
	public final static int TP_WORKREG = 0x8004;
	
	/**
	 * 注册的另一种包类型
	 */
	public final static int TP_WORKREG2 = 0x8007;
	
	/**
	 * U9设备注册
	 */
	public final static int TP_U9_REGISTER = 0x8009;
	
	/**
	 * 云对讲DEMO手机向哨兵发出注册开锁文件请求
	 */
	public final static int TP_PHONE_REGISTER = 0x8008;
	
	/**
	 * 控制服务命令
	 */
	public final static int TP_DEVCTRLCOM = 0x8006;
	
	/**
	 * 请求门口机地址
	 */
	public final static int TP_GETDOORADDR = 0x800A;
	
	/**
	 * 通过设备序列向从服务器请求IP地址等信息
	 */
	public final static int TP_REQDOORINFO = 0x800C;
	
	/**
	 * 服务器返回门口机需要的信息
	 */
	public final static int TP_RETDOORADDR = 0x800B;
	
	/**
	 * 回复门口机信息请求
	 */
	public final static int TP_RETDOOR_REQINFO = 0x800D;
	
	/**
	 * 通过设备序列向从服务器请求中心服务器信息
	 */
	public final static int TP_GETCENTERADDR = 0x800E;
	
	/**
	 * 服务器返回中心机需要的信息
	 */
	public final static int TP_RETCENTERADDR = 0x800F;
	
	/**
	 * 请求中心机信息
	 */
	public final static int TP_GETCENTERINFO = 0x8010;
	
	/**
	 * 返回中心机信息
	 */
	public final static int TP_RETCENTERINFO = 0x8011;
	
	/**
	 * DDNS向CDU请求所有的数据
	 */
	public final static int TP_GETALLDEVINFO = 0x8012;
	
	/**
	 * CDU返回所有的数据
	 */
	public final static int TP_RETALLDEVINFO = 0x8013;
	
	/**
	 * 取CDU信息
	 */
	public final static int TP_GETCDUINFO = 0x8014;
	
	/**
	 * 取用户列表
	 */
	public final static int TP_GETUSERLIST = 0x8015;
	
	/**
	 * 外网中心机向cdu请求IP地址及密码
	 */
	public final static int TP_GETCMOBILELIST = 0x8016;
	
	/**
	 * CDU向中心机发送IP地址及密码
	 */
	public final static int TP_RETCMOBILELIST = 0x8017;
	
	/**
	 * 服务器中转向CDU请求IP地址及密码
	 */
	public final static int TP_GBETCMOBILE = 0x8018;
	
	/**
	 * CDU向服务器中转程序发送IP及密码列表
	 */
	public final static int TP_RBETCMOBILE = 0x8019;
	
	/**
	 * 获取门口机或移动侦测信息
	 */
	public final static int TP_GETDOORINFO = 0x8054;

	
	/**
	 * 回复门口机或移动侦测信息
	 */
	public final static int TP_REDOORINFO = 0x8055;
	
	
	/**
	 * 通过服务器进行激活注册
	 */
	public final static int TP_REGISTERIP = 0x8053;
	
	/**
	 * 远程连接请求命令
	 */
	public final static int TP_NATCONNECT = 0x8056;
	
	/**
	 * 取视频配置信息
	 */
	public final static int TP_VIDEO_CONFIG = 0x600;

	/**
	 * 推送请求报警
	 */
	public final static int TP_ALARM2 = 0x217;

	// --------------------------------------
	// 网络测试、IP地址推送、更新群定用户连接信息
	// --------------------------------------
	/**
	 * 网络测试
	 */
	public final static int TP_TESTROUTE = 0x200;

	/***
	 * 下级服务器将穿版的DDNS的UDP端口进行封装转换成RTP端口
	 */
	public final static int TP_RTPBURROW = 0x202;
	/***
	 * 在手机端　将穿版的RTP端口进行封装转换成DDNS的UDP端口
	 */
	public final static int TP_NATBURROW = 0x201;
	/**
	 * 数据中转（DDNS获取信息的封装类型）
	 */
	public final static int TP_TRANCMDBYSRV = 0x100;
	/**
	 * 相互打洞保持心跳的数据包
	 */
	public final static int TP_BURROW = 0x15;

	/***
	 * 下级服务器将穿版的DDNS的RTP端口进行封装转换成UDP端口
	 */
	public final static int TP_TRANSRTP = 0x20E;
	
	

	/**
	 * RTP端口的数据封装
	 */
	public final static int TP_RTPDATA = 0x8050;
	// --------------------------------------
	// 公屏RTP的单位补发--
	// --------------------------------------

	/**
	 * 单位代替用户请求服务器获取门口机相应门禁，管理员信息
	 */
	public final static int TP_CHANGEROOMID = 0x20C;

	/**
	 * 手机端连接单位服务器的请求数据代替ＤＤＮＳ发回给Ｕ９
	 */
	public final static int TP_TRANSELECTRIC = 0x20F;

	// --------------------------------------
	// ssc部分命令
	// --------------------------------------
	/**
	 * 设备注册
	 */
	public final static int TP_DEVCHECK = 0x203;

	/**
	 * 升级需要的进入升级程序
	 */
	public final static int TP_UPDATEPROC = 0x204;

	/**
	 * 更新结束后的时间
	 */
	public final static int TP_UPDATEEND = 0x205;

	/**
	 * 取APP更新信息
	 */
	public final static int TP_GETAPPVERSION = 0x206;

	/**
	 * 电梯
	 */
	public final static int TP_ELEVATOR = 0x207;

	/**
	 * 通知客户端升级的信息
	 */
	public final static int TP_UPDATEMSG = 0x208;

	/**
	 * 围墙机水箱的通知
	 */
	public final static int TP_ELECTRIC = 0x14;

	/**
	 * 取出远端密码
	 */
	public final static int TP_GETREMOTEPWD = 0x209;
	/**
	 * 修改远端密码
	 */
	public final static int TP_SETREMOTEPWD = 0x20A;
	/**
	 * 门口机和中心机软件推送的拖放软件MAC地址
	 */
	public final static int TP_SENDMACTOSRV = 0x20B;

	/**
	 * 强制关掉用户软件重新登陆
	 */
	public final static int TP_EXITAPPLICATION = 0x218;

	/**
	 * 上传按键信息
	 */
	public final static int TP_BUTTONALARM = 0x212;

	/**
	 * 通知服务器获取软件版本
	 */
	public final static int TP_SENDSOFTVER = 0x210;

	/**
	 * 上传软件版本信息
	 */
	public final static int TP_RETUPDATEMSG = 0x211;

	/**
	 * 上传本机局域网内的ip地址
	 */
	public final static int TP_LOCALDEVID = 0x213;
	

	/**
	 * 广播帧更新
	 */
	public final static int TP_ADVERTISEMENT = 0x214;

	/**
	 * 告警状体上传
	 */
	public final static int TP_CFG_SYSTEM = 0x216;

	/**
	 * 设备添加、删除的推送及应答功能
	 */
	public final static int TP_DEV_ADDDEL = 0x01;

	/**
	 * Shares 0x02 with TP_SIP. It is one above TP_DEV_ADDDEL, the same request-plus-one step used
	 * by the 0x8000 pairs, but it lives among the small codes and not in that range.
	 */
	public final static int TP_DEV_ADDDEL_R = 0x02;

	/**
	 * 中心机发送对门口机的状态
	 */
	public final static int TP_DEV_HEARTBEAT = 0x03;
	/***
	 * 广播消息服务
	 */
	public final static int TP_MESSAGE = 0x215;
	
	

	// --------------------------------------
	// 自定义的设备的类型
	// --------------------------------------
	/**
	 * Mp3下载后反馈信息接收端口
	 */
	public final static int TP_NONE = 0x501;

	/**
	 * 出租屋设备类型注册
	 */
	public final static int TP_ZM_USERREGISTER = 0x9100;

	/**
	 * 0x9100 is 9 × 4096 + 1 × 256 = 37120, so this equals TP_ZM_USERREGISTER and either name
	 * matches the same int. Like every code from 0x8000 up, it is above 32767, so it does not fit
	 * in a short: DataConvert.getShort on bytes 0x91 and 0x00 yields -28416, which equals neither
	 * constant, while DataConvert.getInt(byte, byte) yields 37120, which does.
	 */
	public final static int TP_ZM_USERREGISTER_INT = 37120;

	/**
	 * 出租屋设备类型删除
	 */
	public final static int TP_ZM_USERDELETE = 0x9101;

	/**
	 * 37121 is 0x9101, one above TP_ZM_USERREGISTER_INT, and equals TP_ZM_USERDELETE.
	 */
	public final static int TP_ZM_USERDELETE_INT = 37121;

	/**
	 * 出租屋设备设置默认用户
	 */
	public final static int TP_ZM_SETDEFAULTUSER = 0x9102;

	/**
	 * 37122 is 0x9102 and equals TP_ZM_SETDEFAULTUSER.
	 */
	public final static int TP_ZM_SETDEFAULTUSER_INT = 37122;

	/**
	 * 出租屋设备重启
	 */
	public final static int TP_ZM_DEV_RESTART = 0x9103;

	/**
	 * 37123 is 0x9103 and equals TP_ZM_DEV_RESTART.
	 */
	public final static int TP_ZM_DEV_RESTART_INT = 37123;

	/**
	 * 获取房间内所有的设备类型
	 */
	public final static int TP_ZM_RESALLROOMDEV = 0x9104;

	/**
	 * 37124 is 0x9104, the last of the five consecutive decimal twins, and equals
	 * TP_ZM_RESALLROOMDEV.
	 */
	public final static int TP_ZM_RESALLROOMDEV_INT = 37124;

	/**
	 * 系统设备
	 */
	public final static int TP_SYS_CONFIG = 0x500;

	/***
	 * 无线遥控器设备
	 */
	public final static int TP_ROMOTECONFIG = 0x502;

}
