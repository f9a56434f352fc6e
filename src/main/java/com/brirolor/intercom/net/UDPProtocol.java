/*
 * Builds the binary request packets of an intercom's UDP signalling protocol, writing each one
 * into the `data` buffer inherited from `Protocol`. Every builder first calls `init` with the
 * packet's total byte length and packet type. It then copies `idToByte`, `sizeToByte` and
 * `typeToByte` into bytes 0, 4 and 8, or 20, 24 and 28 when a 20-byte `transHead` prefix is
 * supplied. The fields follow at fixed offsets. Ints go through `DataConvert.intToByteArray` as 4
 * bytes, and strings are encoded by `getByte`, `getByteSize` or `initByte`, or by
 * `String.getBytes` in some builders. The call-control builders reuse the room ID, room name and
 * user ID read from configuration in the constructor, so the object must be built after
 * configuration.
 */
package com.brirolor.intercom.net;

import android.text.TextUtils;

import com.brirolor.intercom.LogTest;
import com.brirolor.intercom.db.helper.ConfigurationTable;
import com.brirolor.intercom.net.model.Door;
import com.brirolor.intercom.net.server.Protocol;
import com.brirolor.intercom.net.util.CallParameters;
import com.brirolor.intercom.net.util.DataConvert;
import com.brirolor.intercom.protocol.CommandTypeDDNS;
import com.brirolor.intercom.protocol.PacketTypeCommunication;
import com.brirolor.intercom.protocol.VideoTypeCommunication;
import com.brirolor.intercom.util.CFGUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UDPProtocol extends Protocol {
	private static final String TAG = "UDPProtocol"; 

	/**
	 * Overwritten by each builder that sends a command word (the call family, `natConnect` and
	 * `getAvPort`), so its value always belongs to the most recent such packet.
	 */
	private byte[] cmdType = new byte[4];
	/**
	 * `callId`, `callName` and `userId` stay null unless the configuration was complete at
	 * construction. The call-family builders and `getAvPort` copy from them, so those builders
	 * need a configured instance.
	 */
	private byte[] callId = null;
	private byte[] callName = null;
	private byte[] callType = null;
	/**
	 * Only the first two bytes of each of these arrays are copied into a call packet, at offsets
	 * 72 and 74.
	 */
	private byte[] videoWidth = CallParameters.VIDEO_WIDTH;
	private byte[] videoHeight = CallParameters.VIDEO_HEIGHT;
	/**
	 * Starts as four zero bytes and is replaced only when a call builder receives MPEG4 or H264.
	 * For any other video type the value from the previous call builder is sent again.
	 */
	private byte[] videoDecodeType = new byte[4];
	private byte[] userId = null;
	/**
	 * Controls the hex logging in `D_registerOrDelete` and `D_sendBeart`; no other builder logs
	 * its packet.
	 */
	boolean isPrintLog = true;
	public UDPProtocol(CFGUtils cfgUtils) {
		super(cfgUtils);
		// The room ID, room name and numeric user ID are read once, here. Later configuration
		// changes are not picked up by an existing instance.
		if (mCfgUtils.isConfigured()) {						
			callId = getCallID();
			callName = getCallName();
			// The user ID string is trimmed and parsed as a decimal int, so a non-numeric value
			// makes `Integer.parseInt` throw `NumberFormatException` from the constructor.
			userId = DataConvert.intToByteArray(Integer.parseInt((mCfgUtils.getUserID()).trim()));		
		}
		// Every call-family packet and `getAvPort` send this constant 3 as the call type.
		callType = DataConvert.intToByteArray(3);
	}

	@Override
	public void D_registerOrDelete(int use, String name,
			int myDevType, String myDevIDString, String otherDevIDString,
			int othDevType, int phoneType, String cid, String appId,
			String appKey, String appSecret) {
		// The 356-byte layout is: use flag at 12, name at 16, own device type at 48, own ID at 52,
		// peer type at 84, peer ID at 88, phone type at 120, cid at 124, then app id, key and
		// secret at 192, 224 and 256.
		init(356, PacketTypeCommunication.TP_DEV_ADDDEL);
		byte[] useBytes = DataConvert.intToByteArray(use);
		// `getByte` returns null for a null or empty string. The name, own ID, app id, key and
		// secret are copied without a null check, so they must all be non-empty.
		byte[] nameBytes = getByte(name);
		byte[] myDevTypeBytes = DataConvert.intToByteArray(myDevType);
		byte[] myDevID = getByte(myDevIDString);
		byte[] otherDevType = DataConvert.intToByteArray(othDevType);
		byte[] otherDevID = getByte(otherDevIDString);
		byte[] cidBytes = getByte(cid);
		byte[] appIdBytes = getByte(appId);
		byte[] appKeyBytes = getByte(appKey);
		byte[] appSecretBytes = getByte(appSecret);
		byte[] phoneTypeBytes = DataConvert.intToByteArray(phoneType);
		
		System.arraycopy(idToByte(), 0, data, 0, 4); 
		System.arraycopy(sizeToByte(), 0, data, 4, 4); 
		System.arraycopy(typeToByte(), 0, data, 8, 4); 
		
		System.arraycopy(useBytes, 0, data, 12, 4);
		
		// The GBK bytes are copied at their full length with no cap. The name must fit in the 32
		// bytes before offset 48, or it runs into the device-type field.
		System.arraycopy(nameBytes, 0, data, 16, nameBytes.length);
		
		System.arraycopy(myDevTypeBytes, 0, data,48, 4);
		System.arraycopy(myDevID, 0, data,52, myDevID.length);
		System.arraycopy(otherDevType, 0, data,84, 4);
		
		// An empty peer ID or cid is simply skipped, leaving its slot as `init` produced it, so
		// these two are optional.
		if (otherDevID != null){
			System.arraycopy(otherDevID, 0, data,88, otherDevID.length);
		}
        System.arraycopy(phoneTypeBytes, 0, data,120, 4);		
        
        if(cidBytes!=null&&cidBytes.length>0)
        {
        	System.arraycopy(cidBytes, 0, data,124, cidBytes.length);
        }
        
		
		// The slots are 32 bytes for the app id, 32 for the key and the remaining 100 (256 to 356)
		// for the secret.
		System.arraycopy(appIdBytes, 0, data,192, appIdBytes.length);
		
		System.arraycopy(appKeyBytes, 0, data,224, appKeyBytes.length);
		
		System.arraycopy(appSecretBytes, 0, data,256, appSecretBytes.length);
    	
		if (isPrintLog){
			// the app id, key and secret from offset 192 on are kept out of the log
			if (data != null)
				LogTest.v(TAG + "D_registerOrDelete:log = " + byte2hex(Arrays.copyOf(data, Math.min(data.length, 192))));
			else
				LogTest.v(TAG + "D_registerOrDelete:log = " + data);
		}
		
	}

	@Override
	public void D_sendBeart(String devID, int devType) {

		// The heartbeat is 48 bytes: the device type at 12, then the device ID in the 32 bytes
		// from 16.
		init(48, PacketTypeCommunication.TP_DEV_HEARTBEAT);
		byte[] myDevType = DataConvert.intToByteArray(devType);
		byte[] myDevID = getByte(devID);
		
		System.arraycopy(idToByte(), 0, data, 0, 4); 
		System.arraycopy(sizeToByte(), 0, data, 4, 4); 
		System.arraycopy(typeToByte(), 0, data, 8, 4); 
		
		System.arraycopy(myDevType, 0, data, 12, 4);
		// The ID must be non-empty, since `getByte` would give null here. It is copied uncapped,
		// so it must fit in 32 GBK bytes.
		System.arraycopy(myDevID, 0, data, 16, myDevID.length);
		if (isPrintLog){
			if (data != null)
				LogTest.v(TAG + "D_sendBeart:log = " + byte2hex(data));
			else
				LogTest.v(TAG + "D_sendBeart:log = " + data);
		}
		
	}

	@Override
	public void D_call(int cmd, int videoType, int videoWidth, int videoHeight,
			String Name, int myDevType, String myDevIDString, String otherDevID,
			int othDevType ,String doorName ,String doorIP) {

		// The 184-byte call request holds cmd at 12, video type, width and height at 16, 20 and
		// 24, and the name in the 32 bytes at 28. Own type and ID follow at 60 and 64, peer type
		// and ID at 96 and 100, the door name at 132, and the door IP in the last 20 bytes from
		// 164.
		init(184, PacketTypeCommunication.TP_CALL);
		System.arraycopy(idToByte(), 0, data, 0, 4); 
		System.arraycopy(sizeToByte(), 0, data, 4, 4); 
		System.arraycopy(typeToByte(), 0, data, 8, 4); 
		byte[] cmdBytes = DataConvert.intToByteArray(cmd);
		System.arraycopy(cmdBytes, 0, data, 12, 4); 
	
		byte[] videoTypeBytes = DataConvert.intToByteArray(videoType);
		System.arraycopy(videoTypeBytes, 0, data, 16, 4); 
		byte[] videoWidthBytes = DataConvert.intToByteArray(videoWidth);
		System.arraycopy(videoWidthBytes, 0, data, 20, 4); 
		byte[] videoHeightBytes = DataConvert.intToByteArray(videoHeight);
		System.arraycopy(videoHeightBytes, 0, data, 24, 4); 

		// `Name` and `myDevIDString` are copied without a null check, so both must be non-empty.
		// The peer ID, door name and door IP below may be empty and are then skipped.
		byte[] NameBytes = getByte(Name);	
		System.arraycopy(NameBytes, 0, data, 28, NameBytes.length);
		
		byte[] myDevTypeBytes = DataConvert.intToByteArray(myDevType);
		System.arraycopy(myDevTypeBytes, 0, data,60, 4);
		
		byte[] myDevIDStringBytes = getByte(myDevIDString);	
		System.arraycopy(myDevIDStringBytes, 0, data, 64, myDevIDStringBytes.length);
		
		byte[] othDevTypeBytes = DataConvert.intToByteArray(othDevType);
		if (othDevTypeBytes != null)
			System.arraycopy(othDevTypeBytes, 0, data,96, 4);
		
		byte[] otherDevIDBytes = getByte(otherDevID);	
		if (otherDevIDBytes != null)
			System.arraycopy(otherDevIDBytes, 0, data,100, otherDevIDBytes.length);
		
		
		
		byte[] doorNameBytes = getByte(doorName);	
		if (doorNameBytes != null)
			System.arraycopy(doorNameBytes, 0, data,132, doorNameBytes.length);
		
		byte[] doorIPBytes = getByte(doorIP);	
		if (doorIPBytes != null)
			System.arraycopy(doorIPBytes, 0, data,164, doorIPBytes.length);
		
	}

	@Override
	public void D_getAvPort(String devID, int devType) {

		// The command word is the fixed `CommandTypeDDNS.GET_AV_PORT`, followed by the device type
		// at 16 and the 32-byte device ID at 20.
		init(52, PacketTypeCommunication.TP_GETAVPORT);
		byte[] types = DataConvert.intToByteArray(CommandTypeDDNS.GET_AV_PORT);
		byte[] devTypes = DataConvert.intToByteArray(devType);
		byte[] devIdBytes = getByte(devID);	
		
		System.arraycopy(idToByte(), 0, data, 0, 4); 
		System.arraycopy(sizeToByte(), 0, data, 4, 4); 
		System.arraycopy(typeToByte(), 0, data, 8, 4); 
		
		System.arraycopy(types, 0, data, 12, 4);
		System.arraycopy(devTypes, 0, data, 16, 4);
		System.arraycopy(devIdBytes, 0, data, 20, devIdBytes.length);
		
	}

	@Override
	public void D_getCenterList(int cmd, int myDevType, String myDevIDString,
			String otherDevID, int othDevType, List<Door> doors) {
		int doorSize = doors.size();
		
		// The length is a 92-byte fixed part plus 48 bytes per door. For 3 doors that is 92 + 144
		// = 236, and the last door's name sits at 92 + 96 = 188 and its IP at 220, ending exactly
		// at 236.
		init(48*doorSize+92, PacketTypeCommunication.TP_GETCENTERINF);
		System.arraycopy(idToByte(), 0, data, 0, 4); 
		System.arraycopy(sizeToByte(), 0, data, 4, 4); 
		System.arraycopy(typeToByte(), 0, data, 8, 4); 
		byte[] cmdBytes = DataConvert.intToByteArray(cmd);
		System.arraycopy(cmdBytes, 0, data, 12, 4); 
		byte[] myDevTypeBytes = DataConvert.intToByteArray(myDevType);
		System.arraycopy(myDevTypeBytes, 0, data, 16, 4); 
		// `getByteSize` caps the IDs at 32 bytes but returns null for empty input, so both device
		// IDs, and every door's name and IP, must be non-empty for the copies below.
		byte[] myDevIdBytes = getByteSize(myDevIDString, 32);
		System.arraycopy(myDevIdBytes, 0, data, 20, myDevIdBytes.length); 
		byte[] othDevTypeBytes = DataConvert.intToByteArray(othDevType);
		System.arraycopy(othDevTypeBytes, 0, data, 52, 4); 
		byte[] otherDevIDBytes = getByteSize(otherDevID,32);
		System.arraycopy(otherDevIDBytes, 0, data, 56, otherDevIDBytes.length); 
		
		// The door count at offset 88 tells the receiver how many 48-byte door records follow.
		byte[] recNumBytes = DataConvert.intToByteArray(doorSize);
		System.arraycopy(recNumBytes, 0, data, 88, 4);
		
		
		for (int i = 0; i < doors.size(); i++) {
			Door door = doors.get(i);
			byte[] doorIPBytes = getByteSize(door.getIp(), 16);
			byte[] doorNameBytes = getByteSize(door.getName(), 32);
			// Each record puts the name in its first 32 bytes and the IP in the 16 bytes after it.
			System.arraycopy(doorNameBytes, 0, data, 92 + i * 48, doorNameBytes.length); 
			System.arraycopy(doorIPBytes, 0, data, 92+32 + i * 48, doorIPBytes.length); 
		}
		
	}

	@Override
	public void D_getDoorList(int cmd, int myDevType, String myDevIDString,
			String otherDevID, int othDevType, List<Door> doors) {
		int doorSize = doors.size();
		
		// Same layout and size rule as `D_getCenterList`; only the packet type differs.
		init(48*doorSize+92, PacketTypeCommunication.TP_GETROOMDOORINF);
		System.arraycopy(idToByte(), 0, data, 0, 4); 
		System.arraycopy(sizeToByte(), 0, data, 4, 4); 
		System.arraycopy(typeToByte(), 0, data, 8, 4); 
		byte[] cmdBytes = DataConvert.intToByteArray(cmd);
		System.arraycopy(cmdBytes, 0, data, 12, 4); 
		byte[] myDevTypeBytes = DataConvert.intToByteArray(myDevType);
		System.arraycopy(myDevTypeBytes, 0, data, 16, 4); 
		byte[] myDevIdBytes = getByteSize(myDevIDString, 32);
		System.arraycopy(myDevIdBytes, 0, data, 20, myDevIdBytes.length); 
		byte[] othDevTypeBytes = DataConvert.intToByteArray(othDevType);
		System.arraycopy(othDevTypeBytes, 0, data, 52, 4); 
		byte[] otherDevIDBytes = getByteSize(otherDevID,32);
		System.arraycopy(otherDevIDBytes, 0, data, 56, otherDevIDBytes.length); 
		
		byte[] recNumBytes = DataConvert.intToByteArray(doorSize);
		System.arraycopy(recNumBytes, 0, data, 88, 4);
		
		
		for (int i = 0; i < doors.size(); i++) {
			Door door = doors.get(i);
			byte[] doorIPBytes = getByteSize(door.getIp(), 16);
			byte[] doorNameBytes = getByteSize(door.getName(), 32);
			System.arraycopy(doorNameBytes, 0, data, 92 + i * 48, doorNameBytes.length); 
			System.arraycopy(doorIPBytes, 0, data, 92+32 + i * 48, doorIPBytes.length); 
		}
		
	}
	
	@Override
	public void getDevAddress(int type,String phase,String building,String unit,String floor,String room){
		// Both order words are always zero, so bytes 12 to 19 of this packet are zero.
		int low = 0;
		int hight = 0;
		byte[] lowOrder = DataConvert.intToByteArray(low);
		byte[] highOrder = DataConvert.intToByteArray(hight);
		byte[] getType = DataConvert.intToByteArray(type);
		// The 64-byte layout has the query type at 20 and five 8-byte address slots at 24, 32, 40,
		// 48 and 56.
		init(64,PacketTypeCommunication.TP_GETDEVADDR);
		System.arraycopy(idToByte(), 0, data, 0, 4); 
		System.arraycopy(sizeToByte(), 0, data, 4, 4); 
		System.arraycopy(typeToByte(), 0, data, 8, 4); 
		System.arraycopy(lowOrder, 0, data, 12, 4);
		System.arraycopy(highOrder, 0, data, 16, 4);
		System.arraycopy(getType, 0, data, 20, 4);
		// Each address part is optional; a null part leaves its slot as `init` produced it. The
		// parts use the platform default charset rather than GBK and are not capped, so each must
		// encode to at most 8 bytes.
		if(phase!=null){
			byte[] qadd  = phase.getBytes();
			System.arraycopy(qadd, 0, data, 24, qadd.length);
		}
		if(building!=null){
			byte[] dadd = building.getBytes();
			System.arraycopy(dadd, 0, data, 32, dadd.length);
		}
		if(unit!=null){
			byte[] dyadd = unit.getBytes();
			System.arraycopy(dyadd, 0, data, 40, dyadd.length);
		}
		if(floor!=null){
			byte[] cadd = floor.getBytes();
			System.arraycopy(cadd, 0, data, 48, cadd.length);
		}
		if(room !=null){
			byte[] fadd = room.getBytes();
			System.arraycopy(fadd, 0, data, 56, fadd.length);
		}
	}
	@Override
	public void getDevConfig(String phase,String building,String unit,String floor,String room,String dev){
		// Unlike `getDevAddress`, there is no null check here, so all six strings must be
		// non-null. They fill six 8-byte slots from offset 12 up to the 60-byte end.
		byte[] qadd  = phase.getBytes();
		byte[] dadd = building.getBytes();
		byte[] dyadd = unit.getBytes();
		byte[] cadd = floor.getBytes();
		byte[] fadd = room.getBytes();
		byte[] fjadd = dev.getBytes();
		init(60,PacketTypeCommunication.TP_GETCONFIGADDR);
		System.arraycopy(idToByte(), 0, data, 0, 4);
		System.arraycopy(sizeToByte(), 0, data, 4, 4); 
		System.arraycopy(typeToByte(), 0, data, 8, 4); 
		System.arraycopy(qadd, 0, data, 12, qadd.length);
		System.arraycopy(dadd, 0, data, 20, dadd.length);
		System.arraycopy(dyadd, 0, data, 28, dyadd.length);
		System.arraycopy(cadd, 0, data, 36, cadd.length);
		System.arraycopy(fadd, 0, data, 44, fadd.length);
		System.arraycopy(fjadd, 0, data, 52, fjadd.length);
	}
	@Override
	public void getDoorCenterConfig(int packetType,int dType,String phase,String building,String unit,String floor,String room,String dev){
		byte[] devType = DataConvert.intToByteArray(dType);
		// The packet type comes from the caller, so one layout serves several request kinds. The
		// device type is at 12 and six optional 8-byte address slots run from 16 to 64.
		init(64,packetType);
		System.arraycopy(idToByte(), 0, data, 0, 4); 
		System.arraycopy(sizeToByte(), 0, data, 4, 4); 
		System.arraycopy(typeToByte(), 0, data, 8, 4); 
		System.arraycopy(devType, 0, data, 12, 4);
		if(phase !=null){
			byte[] qadd = phase.getBytes();
			System.arraycopy(qadd, 0, data, 16, qadd.length);
		}
		if(building !=null){
			byte[] dadd = building.getBytes();
			System.arraycopy(dadd, 0, data, 24, dadd.length);
		}
		if(unit!=null){
			byte[] dyadd = unit.getBytes();
			System.arraycopy(dyadd, 0, data, 32, dyadd.length);
		}
		if(floor!=null){
			byte[] cadd = floor.getBytes();
			System.arraycopy(cadd, 0, data, 40, cadd.length);
		}
		if(room !=null){
			byte[] fadd = room.getBytes();
			System.arraycopy(fadd, 0, data, 48, fadd.length);
		}
		if(dev!=null){
			byte[] fjadd = dev.getBytes();
			System.arraycopy(fjadd, 0, data, 56, fjadd.length);
		}
	}

	@Override
	public void call(byte[] transHead, int bUserId, int bCallType, int videoType) {
	
		// With a `transHead` the whole 88-byte body shifts by 20. For example, the command lands
		// at 32, the call ID at 36 and the total length becomes 108.
		int index = 0;
		if (transHead != null)  index = 20;
		// Command 1 starts a call; the sibling builders send 2 to 6 in the same layout.
		cmdType = DataConvert.intToByteArray(1);
		if (videoType == VideoTypeCommunication.TYPE_MPEG4){
			videoDecodeType = CallParameters.VIDEO_TYPE_MPEG4;
		} else if (videoType == VideoTypeCommunication.TYPE_H264) {
			videoDecodeType = CallParameters.VIDEO_TYPE_H264;
		}

		byte[] buserid = DataConvert.intToByteArray(bUserId);
		byte[] bcalltype = DataConvert.intToByteArray(bCallType);

		// The body holds the command at 12, the call ID at 16, the call name at 32, the call type
		// at 64 and the decoder type at 68. The 2-byte width and height sit at 72 and 74, the
		// caller's call type at 76, the peer user ID at 80 and this device's user ID at 84.
		init(index + 88, PacketTypeCommunication.TP_CALL); // 创建data
		if (transHead != null) {
			System.arraycopy(transHead, 0, data, 0, 20);
		}
		System.arraycopy(idToByte(), 0, data, index + 0, 4); // dataID
		System.arraycopy(sizeToByte(), 0, data, index + 4, 4); // dataLEN
		System.arraycopy(typeToByte(), 0, data, index + 8, 4); // dataTYPE

		System.arraycopy(cmdType, 0, data, index + 12, 4);
		// The room ID is cut to its first 16 bytes so it cannot reach the name field at 32.
		if(callId.length > 16){
			System.arraycopy(callId, 0, data, index + 16, 16);
		} else {
			System.arraycopy(callId, 0, data, index + 16, callId.length);
		}
		
		// The room name is not cut, so it must fit in the 32 bytes before offset 64.
		System.arraycopy(callName, 0, data, index + 32, callName.length);
		System.arraycopy(callType, 0, data, index + 64, 4);
		System.arraycopy(videoDecodeType, 0, data, index + 68, 4);
		System.arraycopy(videoWidth, 0, data, index + 72, 2);
		System.arraycopy(videoHeight, 0, data, index + 74, 2);
		System.arraycopy(bcalltype, 0, data, index + 76, 4);
		System.arraycopy(buserid, 0, data, index + 80, 4);
		System.arraycopy(userId, 0, data, index + 84, 4);

	}

	/**
	 * Same packet as `call`, sent with command 2. It shares the same reliance on configured
	 * `callId`, `callName` and `userId`.
	 */
	@Override
	public void callPermitted(byte[] transHead, int bUserId, int bCallType, int videoType) {
	
		int index = 0;
		if (transHead != null)  index = 20;
		cmdType = DataConvert.intToByteArray(2);
		if (videoType == VideoTypeCommunication.TYPE_MPEG4){
			videoDecodeType = CallParameters.VIDEO_TYPE_MPEG4;
		} else if (videoType == VideoTypeCommunication.TYPE_H264) {
			videoDecodeType = CallParameters.VIDEO_TYPE_H264;
		}

		byte[] buserid = DataConvert.intToByteArray(bUserId);
		byte[] bcalltype = DataConvert.intToByteArray(bCallType);

		init(index + 88, PacketTypeCommunication.TP_CALL); // 创建data
		if (transHead != null) {
			System.arraycopy(transHead, 0, data, 0, 20);
		}
		System.arraycopy(idToByte(), 0, data, index + 0, 4); // dataID
		System.arraycopy(sizeToByte(), 0, data, index + 4, 4); // dataLEN
		System.arraycopy(typeToByte(), 0, data, index + 8, 4); // dataTYPE

		System.arraycopy(cmdType, 0, data, index + 12, 4);
		if(callId.length > 16){
			System.arraycopy(callId, 0, data, index + 16, 16);
		} else {
			System.arraycopy(callId, 0, data, index + 16, callId.length);
		}
			
		System.arraycopy(callName, 0, data, index + 32, callName.length);
		System.arraycopy(callType, 0, data, index + 64, 4);
		System.arraycopy(videoDecodeType, 0, data, index + 68, 4);
		System.arraycopy(videoWidth, 0, data, index + 72, 2);
		System.arraycopy(videoHeight, 0, data, index + 74, 2);
		System.arraycopy(bcalltype, 0, data, index + 76, 4);
		System.arraycopy(buserid, 0, data, index + 80, 4);
		System.arraycopy(userId, 0, data, index + 84, 4);

	}

	/**
	 * Same packet as `call`, sent with command 3.
	 */
	@Override
	public void callDenied(byte[] transHead, int bUserId, int bCallType, int videoType) {
	
		int index = 0;
		if (transHead != null)  index = 20;
		cmdType = DataConvert.intToByteArray(3);
		if (videoType == VideoTypeCommunication.TYPE_MPEG4){
			videoDecodeType = CallParameters.VIDEO_TYPE_MPEG4;
		} else if (videoType == VideoTypeCommunication.TYPE_H264) {
			videoDecodeType = CallParameters.VIDEO_TYPE_H264;
		}

		byte[] buserid = DataConvert.intToByteArray(bUserId);
		byte[] bcalltype = DataConvert.intToByteArray(bCallType);

		init(index + 88, PacketTypeCommunication.TP_CALL); // 创建data
		if (transHead != null) {
			System.arraycopy(transHead, 0, data, 0, 20);
		}
		System.arraycopy(idToByte(), 0, data, index + 0, 4); // dataID
		System.arraycopy(sizeToByte(), 0, data, index + 4, 4); // dataLEN
		System.arraycopy(typeToByte(), 0, data, index + 8, 4); // dataTYPE

		System.arraycopy(cmdType, 0, data, index + 12, 4);
		if(callId.length > 16){
			System.arraycopy(callId, 0, data, index + 16, 16);
		} else {
			System.arraycopy(callId, 0, data, index + 16, callId.length);
		}
		System.arraycopy(callName, 0, data, index + 32, callName.length);
		System.arraycopy(callType, 0, data, index + 64, 4);
		System.arraycopy(videoDecodeType, 0, data, index + 68, 4);
		System.arraycopy(videoWidth, 0, data, index + 72, 2);
		System.arraycopy(videoHeight, 0, data, index + 74, 2);
		System.arraycopy(bcalltype, 0, data, index + 76, 4);
		System.arraycopy(buserid, 0, data, index + 80, 4);
		System.arraycopy(userId, 0, data, index + 84, 4);

	}

	/**
	 * Same packet as `call`, sent with command 4.
	 */
	@Override
	public void callTalk(byte[] transHead, int bUserId, int bCallType, int videoType) {
	
		int index = 0;
		if (transHead != null)  index = 20;
		cmdType = DataConvert.intToByteArray(4);
		if (videoType == VideoTypeCommunication.TYPE_MPEG4){
			videoDecodeType = CallParameters.VIDEO_TYPE_MPEG4;
		} else if (videoType == VideoTypeCommunication.TYPE_H264) {
			videoDecodeType = CallParameters.VIDEO_TYPE_H264;
		}

		byte[] buserid = DataConvert.intToByteArray(bUserId);
		byte[] bcalltype = DataConvert.intToByteArray(bCallType);

		init(index + 88, PacketTypeCommunication.TP_CALL); // 创建data
		if (transHead != null) {
			System.arraycopy(transHead, 0, data, 0, 20);
		}
		System.arraycopy(idToByte(), 0, data, index + 0, 4); // dataID
		System.arraycopy(sizeToByte(), 0, data, index + 4, 4); // dataLEN
		System.arraycopy(typeToByte(), 0, data, index + 8, 4); // dataTYPE

		System.arraycopy(cmdType, 0, data, index + 12, 4);
		if(callId.length > 16){
			System.arraycopy(callId, 0, data, index + 16, 16);
		} else {
			System.arraycopy(callId, 0, data, index + 16, callId.length);
		}
		System.arraycopy(callName, 0, data, index + 32, callName.length);
		System.arraycopy(callType, 0, data, index + 64, 4);
		System.arraycopy(videoDecodeType, 0, data, index + 68, 4);
		System.arraycopy(videoWidth, 0, data, index + 72, 2);
		System.arraycopy(videoHeight, 0, data, index + 74, 2);
		System.arraycopy(bcalltype, 0, data, index + 76, 4);
		System.arraycopy(buserid, 0, data, index + 80, 4);
		System.arraycopy(userId, 0, data, index + 84, 4);

	}

	/**
	 * Same packet as `call`, sent with command 5.
	 */
	@Override
	public void callOver(byte[] transHead, int bUserId, int bCallType, int videoType) {
	
		int index = 0;
		if (transHead != null)  index = 20;
		cmdType = DataConvert.intToByteArray(5);
		if (videoType == VideoTypeCommunication.TYPE_MPEG4){
			videoDecodeType = CallParameters.VIDEO_TYPE_MPEG4;
		} else if (videoType == VideoTypeCommunication.TYPE_H264) {
			videoDecodeType = CallParameters.VIDEO_TYPE_H264;
		}

		byte[] buserid = DataConvert.intToByteArray(bUserId);
		byte[] bcalltype = DataConvert.intToByteArray(bCallType);

		init(index + 88, PacketTypeCommunication.TP_CALL); // 创建data
		if (transHead != null) {
			System.arraycopy(transHead, 0, data, 0, 20);
		}
		System.arraycopy(idToByte(), 0, data, index + 0, 4); // dataID
		System.arraycopy(sizeToByte(), 0, data, index + 4, 4); // dataLEN
		System.arraycopy(typeToByte(), 0, data, index + 8, 4); // dataTYPE

		System.arraycopy(cmdType, 0, data, index + 12, 4);
		if(callId.length > 16){
			System.arraycopy(callId, 0, data, index + 16, 16);
		} else {
			System.arraycopy(callId, 0, data, index + 16, callId.length);
		}
		System.arraycopy(callName, 0, data, index + 32, callName.length);
		System.arraycopy(callType, 0, data, index + 64, 4);
		System.arraycopy(videoDecodeType, 0, data, index + 68, 4);
		System.arraycopy(videoWidth, 0, data, index + 72, 2);
		System.arraycopy(videoHeight, 0, data, index + 74, 2);
		System.arraycopy(bcalltype, 0, data, index + 76, 4);
		System.arraycopy(buserid, 0, data, index + 80, 4);
		System.arraycopy(userId, 0, data, index + 84, 4);

	}

	/**
	 * Same packet as `call`, sent with command 6.
	 */
	@Override
	public void unlock(byte[] transHead, int bUserId, int bCallType, int videoType) {
	
		int index = 0;
		if (transHead != null)  index = 20;
		cmdType = DataConvert.intToByteArray(6);
		if (videoType == VideoTypeCommunication.TYPE_MPEG4){
			videoDecodeType = CallParameters.VIDEO_TYPE_MPEG4;
		} else if (videoType == VideoTypeCommunication.TYPE_H264) {
			videoDecodeType = CallParameters.VIDEO_TYPE_H264;
		}

		byte[] buserid = DataConvert.intToByteArray(bUserId);
		byte[] bcalltype = DataConvert.intToByteArray(bCallType);

		init(index + 88, PacketTypeCommunication.TP_CALL); // 创建data
		if (transHead != null) {
			System.arraycopy(transHead, 0, data, 0, 20);
		}
		System.arraycopy(idToByte(), 0, data, index + 0, 4); // dataID
		System.arraycopy(sizeToByte(), 0, data, index + 4, 4); // dataLEN
		System.arraycopy(typeToByte(), 0, data, index + 8, 4); // dataTYPE

		System.arraycopy(cmdType, 0, data, index + 12, 4);
		if(callId.length > 16){
			System.arraycopy(callId, 0, data, index + 16, 16);
		} else {
			System.arraycopy(callId, 0, data, index + 16, callId.length);
		}
		System.arraycopy(callName, 0, data, index + 32, callName.length);
		System.arraycopy(callType, 0, data, index + 64, 4);
		System.arraycopy(videoDecodeType, 0, data, index + 68, 4);
		System.arraycopy(videoWidth, 0, data, index + 72, 2);
		System.arraycopy(videoHeight, 0, data, index + 74, 2);
		System.arraycopy(bcalltype, 0, data, index + 76, 4);
		System.arraycopy(buserid, 0, data, index + 80, 4);
		System.arraycopy(userId, 0, data, index + 84, 4);

	}
	
	@Override
	public void videoConfig(byte[] transHead, int dataLen, byte[] data) {
		
		int index = 0;
		if (transHead != null) index = 20;
		// The parameter `data` shadows the inherited buffer, so the packet is written through
		// `this.data`. With `dataLen` 100 and a `transHead`, the packet is 200 bytes: the length
		// word is at 96 and the payload occupies 100 to 200. Bytes 12 to 75 of the body are not
		// written here.
		init(dataLen + 80 + index, PacketTypeCommunication.TP_VIDEO_CONFIG); // 创建data
		if (transHead != null) {
			System.arraycopy(transHead, 0, this.data, 0, 20);
		}
		System.arraycopy(idToByte(), 0, this.data, index + 0, 4); // dataID
		System.arraycopy(sizeToByte(), 0, this.data, index + 4, 4); // dataLEN
		System.arraycopy(typeToByte(), 0, this.data, index + 8, 4); // dataTYPE
		System.arraycopy(DataConvert.intToByteArray(dataLen), 0, this.data, index + 76, 4); // dataLength
		// Exactly `dataLen` bytes are taken from the source, which must hold at least that many.
		System.arraycopy(data, 0, this.data, index + 80, dataLen);

	}

	@Override
	public void natConnect(byte[] transHead) {
	
		int index = 0;
		// The command word encodes whether a relay header is present: 0 for a 16-byte bare packet,
		// 1 for a 36-byte packet behind `transHead`.
		cmdType = DataConvert.intToByteArray(0);
		if (transHead != null){
			index = 20;
			cmdType = DataConvert.intToByteArray(1);
		}
		
		init(index + 16, PacketTypeCommunication.TP_NATCONNECT); // 创建data
		if (transHead != null) {
			System.arraycopy(transHead, 0, data, 0, 20);
		}
		System.arraycopy(idToByte(), 0, data, index + 0, 4); // dataID
		System.arraycopy(sizeToByte(), 0, data, index + 4, 4); // dataLEN
		System.arraycopy(typeToByte(), 0, data, index + 8, 4); // dataTYPE

		System.arraycopy(cmdType, 0, data, index + 12, 4);

	}

	@Override
	public void getAvPort(byte[] transHead, int type) {
	
		int index = 0;
		if (transHead != null) index = 20;
		// The caller's type is sent as the command word. It is followed by the configured user ID
		// at 16 and the constant call type 3 at 20, so this builder also needs a configured
		// instance.
		cmdType = DataConvert.intToByteArray(type);

		init(index + 24, PacketTypeCommunication.TP_GETAVPORT); // 创建data
		if (transHead != null) {
			System.arraycopy(transHead, 0, data, 0, 20);
		}
		System.arraycopy(idToByte(), 0, data, index + 0, 4); // dataID
		System.arraycopy(sizeToByte(), 0, data, index + 4, 4); // dataLEN
		System.arraycopy(typeToByte(), 0, data, index + 8, 4); // dataTYPE

		System.arraycopy(cmdType, 0, data, index + 12, 4);
		System.arraycopy(userId, 0, data, index + 16, 4);
		System.arraycopy(callType, 0, data, index + 20, 4);

	}

	@Override
	public void getDeviceInfobyUID(int type, int userId) {
		byte[] dType = DataConvert.intToByteArray(type);
		byte[] dUserId = DataConvert.intToByteArray(userId);
		
		// A 20-byte request holding only the query type at 12 and the user ID at 16.
		init(20, PacketTypeCommunication.TP_GETCDUINFO);
		System.arraycopy(idToByte(), 0, data, 0, 4); // dataID
		System.arraycopy(sizeToByte(), 0, data, 4, 4); // dataLEN
		System.arraycopy(typeToByte(), 0, data, 8, 4); // dataTYPE
		System.arraycopy(dType, 0, data, 12, 4);// 获取UID所在服务器的信息
		System.arraycopy(dUserId, 0, data, 16, 4);

	}

	@Override
	public void udpRegister(int remotePort, int userId, String devId, int heType) {
		byte[] devType = DataConvert.intToByteArray(heType);
		byte[] port = DataConvert.intToByteArray(remotePort);
		byte[] userid = DataConvert.intToByteArray(userId);
		// The device ID uses the platform default charset and is not capped. It has the 148 bytes
		// from 24 up to the 172-byte end.
		byte[] devid = devId.getBytes();
		
		init(172,PacketTypeCommunication.TP_REGISTERIP);
		System.arraycopy(idToByte(), 0, data, 0, 4); // dataID
		System.arraycopy(sizeToByte(), 0, data, 4, 4); // dataLEN
		System.arraycopy(typeToByte(), 0, data, 8, 4); // dataTYPE
		System.arraycopy(devType, 0, data, 12, 4);// 设备类型
		System.arraycopy(port, 0, data, 16, 4);
		System.arraycopy(userid, 0, data, 20, 4);
		System.arraycopy(devid, 0, data, 24, devid.length);
	}
	
	public boolean devRegister(int userId, String roomNameString,
			String userNameString, String qHString, String dHString,
			String dYHString, String cHString, String fHString){
		boolean flag = true;
		List<String> strings = new ArrayList<String>();
		strings.add(roomNameString);
		strings.add(userNameString);
		strings.add(qHString);
		strings.add(dHString);
		strings.add(dYHString);
		strings.add(cHString);
		strings.add(fHString);
		
		// The request is built only for a real user ID (not 0 or -1) and when `LogTest.isNull`
		// does not flag the seven strings. Otherwise nothing is written, the failure is recorded
		// through `LogTest.codeCaches` and false is returned.
		if(userId != 0 && userId != -1 && !LogTest.isNull(strings)){
			byte[] devType = DataConvert.intToByteArray(1);
			byte[] userid = DataConvert.intToByteArray(userId);
			// The device type is fixed at 1 and the use type at 0.
			byte[] UseType = DataConvert.intToByteArray(0);//使用类型
			byte[] Reserve = new byte[128];
			//预留
			byte[] roomName = getByte(roomNameString);//别名
			byte[] userName = getByte(userNameString);//用户名
			
			// The five address parts always occupy exactly 8 bytes each, because `initByte` pads
			// or truncates to that length.
			byte[] QH = initByte(qHString, 8);
			byte[] DH = initByte(dHString, 8);
			LogTest.e(cmdFormat(DH));
			byte[] DYH = initByte(dYHString, 8);
			byte[] CH = initByte(cHString, 8);
			byte[] FH = initByte(fHString, 8);
			
			init(272,PacketTypeCommunication.TP_ZM_USERREGISTER);
			System.arraycopy(idToByte(), 0, data, 0, 4); // dataID
			System.arraycopy(sizeToByte(), 0, data, 4, 4); // dataLEN
			System.arraycopy(typeToByte(), 0, data, 8, 4); // dataTYPE
			System.arraycopy(devType, 0, data, 12, 4);// 设备类型
			System.arraycopy(userid, 0, data, 16, 4);
			System.arraycopy(UseType, 0, data, 20, 4);
			// The room name has 48 bytes (24 to 72) and the user name 32 (72 to 104). Both are GBK
			// and uncapped, so they must fit.
			System.arraycopy(roomName, 0, data, 24, roomName.length);
			System.arraycopy(userName, 0, data, 72, userName.length);
			System.arraycopy(QH, 0, data, 104, 8);
			System.arraycopy(DH, 0, data, 112, 8);
			System.arraycopy(DYH, 0, data, 120, 8);
			System.arraycopy(CH, 0, data, 128, 8);
			System.arraycopy(FH, 0, data, 136, 8);
			// The trailing 128 bytes are a zero-filled reserve that brings the packet to 272.
			System.arraycopy(Reserve, 0, data, 144, 128);
		}else{
			flag = false;
			LogTest.codeCaches(LogTest.LIS_DEV_REGIS, LogTest.ERR_NULL, TAG + "：devRegister:参数为空");
		}
		return flag;
	}
	public boolean devDelete(int userId){
		boolean flag = true;
		
		// As in `devRegister`, user IDs 0 and -1 are rejected with a logged failure and a false
		// result. Otherwise a 152-byte packet is built with device type 1, the user ID, a zero
		// flag and a 128-byte zero reserve.
		if(userId != 0 && userId != -1){
			byte[] devType = DataConvert.intToByteArray(1);
			byte[] userid = DataConvert.intToByteArray(userId);
			byte[] DFlag = DataConvert.intToByteArray(0);//删除标识
			byte[] Reserve = new byte[128];
			//预留
			
			init(152,PacketTypeCommunication.TP_ZM_USERDELETE);
			System.arraycopy(idToByte(), 0, data, 0, 4); // dataID
			System.arraycopy(sizeToByte(), 0, data, 4, 4); // dataLEN
			System.arraycopy(typeToByte(), 0, data, 8, 4); // dataTYPE
			System.arraycopy(devType, 0, data, 12, 4);// 设备类型
			System.arraycopy(userid, 0, data, 16, 4);
			System.arraycopy(DFlag, 0, data, 20, 4);
			System.arraycopy(Reserve, 0, data, 24, 128);
		}else{
			flag = false;
			LogTest.codeCaches(LogTest.LIS_DEV_DELETE, LogTest.ERR_NULL, TAG + "：devDelete:参数为空");
		}
		return flag;
	}
	/**
	 * Identical layout and validation to `devDelete`, under the set-default-user packet type.
	 */
	public boolean callDefault(int userId){
		boolean flag = true;
		
		if(userId != 0 && userId != -1){
			byte[] devType = DataConvert.intToByteArray(1);
			byte[] userid = DataConvert.intToByteArray(userId);
			byte[] DFlag = DataConvert.intToByteArray(0);//删除标识
			byte[] Reserve = new byte[128];
			//预留
			
			init(152,PacketTypeCommunication.TP_ZM_SETDEFAULTUSER);
			System.arraycopy(idToByte(), 0, data, 0, 4); // dataID
			System.arraycopy(sizeToByte(), 0, data, 4, 4); // dataLEN
			System.arraycopy(typeToByte(), 0, data, 8, 4); // dataTYPE
			System.arraycopy(devType, 0, data, 12, 4);// 设备类型
			System.arraycopy(userid, 0, data, 16, 4);
			System.arraycopy(DFlag, 0, data, 20, 4);
			System.arraycopy(Reserve, 0, data, 24, 128);
		}else{
			flag = false;
			LogTest.codeCaches(LogTest.LIS_DEV_CALL_DEF, LogTest.ERR_NULL, TAG + "：callDefault:参数为空");
		}
		return flag;
	}
	public boolean rebootDevice(int userId, String qHString,
			String dHString, String dYHString){
		boolean flag = true;
		List<String> strings = new ArrayList<String>();
		strings.add(dYHString);
		strings.add(dHString);
		strings.add(qHString);
		
		// The 172-byte restart request carries device type 1, the user ID and three 8-byte address
		// parts at 20, 28 and 36, then a 128-byte zero reserve from 44.
		if(userId != 0 && userId != -1 && !LogTest.isNull(strings)){
			byte[] devType = DataConvert.intToByteArray(1);
			byte[] userid = DataConvert.intToByteArray(userId);
			byte[] Reserve = new byte[128];//预留
			//门牌号初始化
			byte[] QH = initByte(qHString, 8);
			byte[] DH = initByte(dHString, 8);
			byte[] DYH = initByte(dYHString, 8);
			
			init(172,PacketTypeCommunication.TP_ZM_DEV_RESTART);
			System.arraycopy(idToByte(), 0, data, 0, 4); // dataID
			System.arraycopy(sizeToByte(), 0, data, 4, 4); // dataLEN
			System.arraycopy(typeToByte(), 0, data, 8, 4); // dataTYPE
			System.arraycopy(devType, 0, data, 12, 4);// 设备类型
			System.arraycopy(userid, 0, data, 16, 4);
			System.arraycopy(QH, 0, data, 20, 8);
			System.arraycopy(DH, 0, data, 28, 8);
			System.arraycopy(DYH, 0, data, 36, 8);
			System.arraycopy(Reserve, 0, data, 44, 128);
		}else{
			flag = false;
			LogTest.codeCaches(LogTest.LIS_DEV_REBOOT, LogTest.ERR_NULL, TAG + "：devRegister:参数为空");
		}
		return flag;
	}
	
	/**
	 * 字符串初始化函数
	 * @param string 初始化字符串
	 * @param length 初始化长度
	 * @return 字节数据
	 */
	private byte[] initByte(String string, int length){
		// The result always has exactly `length` bytes. A null or empty string yields all zeros.
		byte[] data = new byte[length];
		if(string != null && !string.equals("")){
			// The fit test uses the platform default encoding of the untrimmed string, and only a
			// fitting string goes on to be trimmed.
			if(string.getBytes().length <= length){
				try {
					// `changeCharset` trims and round-trips the text through GBK and returns a
					// String, so the bytes copied next are the trimmed text in the default
					// charset. For " 12 " with length 8, this gives "12" in bytes 0 and 1 and
					// zeros in bytes 2 to 7. If GBK is unavailable, the untrimmed string is kept.
					string = changeCharset(string, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.arraycopy(string.getBytes(), 0, data, 0, string.getBytes().length);
			}else{
				// A string too long for the slot is truncated to its first `length` bytes without
				// trimming.
				System.arraycopy(string.getBytes(), 0, data, 0, length);
			}
			LogTest.i(TAG + "initByte:" + string);
			LogTest.i(TAG + "initByte:cmdFormat" + cmdFormat(data));
		}else{
			LogTest.i(TAG + "initByte: is null");
		}
		return data;
	}
	
	/**
	 * Returns null for null input; otherwise the trimmed text after encoding to and decoding from
	 * `newCharset`, which drops characters that charset cannot represent.
	 */
	public String changeCharset(String str, String newCharset) throws UnsupportedEncodingException {
        String converted = null;
        if (str != null) {
            str = str.trim();

            byte[] bs = str.getBytes(newCharset);
            converted = new String(bs, newCharset);
        }
        return converted;
    }
	/**
	 * Formats bytes as uppercase hex pairs followed by a space. A newline starts every group of 20
	 * bytes, including the first, and an extra double space separates each 4-byte group within a
	 * row. The bytes 0x0A and 0xFF become "0A FF ".
	 */
	public static String cmdFormat(byte buf[]) {
		String dump = "";
		try {
			byte[] buffer = buf;
			
			for (int i = 0; i < buffer.length; i++) {
				if ((i % 20) == 0) {
					dump += '\n';
				} else if ((i % 4) == 0) {
					dump += "  ";
				}
				// The high nibble is masked after the shift so negative bytes do not leak sign
				// bits into the digit.
				dump += Character.forDigit((buffer[i] >> 4) & 0xf, 16);
				dump += Character.forDigit((buffer[i]) & 0xf, 16);
				dump += ' ';
				
			}
			dump = dump.toUpperCase();
		} catch (Throwable t) {
			// Any failure, such as a null buffer, is reported in the returned text instead of
			// being thrown, so logging callers never fail.
			dump = "Throwable caught when dumping = " + t;
		}
		return dump;
	}
	@Override
	public void getCenterDoorListInfo(int type){
		byte[] dType = DataConvert.intToByteArray(type);
		// Reads the three stored address parts from configuration and sends them with the query
		// type in a 40-byte packet. The three values must be present and non-null, each fitting
		// its 8-byte slot at 16, 24 or 32.
		String [] qdd = mCfgUtils.getProperty(new String[] { ConfigurationTable.ADDR_QH,
				ConfigurationTable.ADDR_DH, ConfigurationTable.ADDR_DYH });
		byte[] qh = qdd[0].getBytes();
		byte[] dh = qdd[1].getBytes();
		byte[] dyh = qdd[2].getBytes();
		init(40,PacketTypeCommunication.TP_GETALLDEVINFO);
		System.arraycopy(idToByte(), 0, data, 0, 4);
		System.arraycopy(sizeToByte(), 0, data, 4, 4); 
		System.arraycopy(typeToByte(), 0, data, 8, 4); 
		System.arraycopy(dType, 0, data, 12, 4);
		System.arraycopy(qh, 0, data, 16, qh.length);
		System.arraycopy(dh, 0, data, 24, dh.length);
		System.arraycopy(dyh, 0, data, 32, dyh.length);
	}
	/**
	 * 获取呼叫号码
	 * @return
	 */
	public byte[] getCallID(){
		// Returns the configured room ID in GBK, or null when it is empty or GBK is unsupported.
		byte[] callName = null;
		String callID = mCfgUtils.getRoomID();
		if (!TextUtils.isEmpty(callID)) {
			try {
				callName = callID.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return callName;
	}
	/**
	 * 获取本机呼叫名称
	 * @return
	 */
	public byte[] getCallName(){
		// Returns the configured room name in GBK, with the same null cases as `getCallID`.
		byte[] callName = null;
		String callID = mCfgUtils.getRoomName();
		if (!TextUtils.isEmpty(callID)) {
			try {
				callName = callID.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return callName;
	}
	/**
	 * 将String 转为 byte[]
	 * @param string
	 * @return
	 */
	public byte[] getByte(String string){
		// The result has no length limit and is null for a null or empty string, so callers either
		// check for null or require the value to be present.
		byte[] byteArray = null;
		if (!TextUtils.isEmpty(string)) {
			try {
				byteArray = string.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return byteArray;
	}
	/**
	 * 将String 转为 byte[]
	 * @param string
	 * @return
	 */
	public byte[] getByteSize(String string,int size){
		// The result is null for an empty string. Otherwise it holds at most `size` GBK bytes.
		byte[] byteArray = null, temp;
		if (TextUtils.isEmpty(string)) {
			byteArray = null;
		} else{
			try {
				temp = string.getBytes("GBK");
				byteArray = new byte[size];
				// A longer encoding is truncated into a fresh array of exactly `size` bytes. For
				// example, 40 bytes with size 32 keeps the first 32.
				if (temp.length > size) {
					System.arraycopy(temp, 0, byteArray, 0, size);
				} else {
					// A shorter or equal encoding is returned as is, without padding, so copies
					// from it fill only the first `temp.length` bytes of the slot.
					byteArray = temp;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return byteArray;
	}

	@Override
	public void getExtensionList(int type, int userId) {
		byte[] dType = DataConvert.intToByteArray(type);
		byte[] dUserId = DataConvert.intToByteArray(userId);
		
		// Same 20-byte shape as `getDeviceInfobyUID` (type at 12, user ID at 16), under the
		// extension-list packet type.
		init(20, PacketTypeCommunication.TP_GETCMOBILELIST);
		System.arraycopy(idToByte(), 0, data, 0, 4); // dataID
		System.arraycopy(sizeToByte(), 0, data, 4, 4); // dataLEN
		System.arraycopy(typeToByte(), 0, data, 8, 4); // dataTYPE
		System.arraycopy(dType, 0, data, 12, 4);// 获取UID所在服务器的信息
		System.arraycopy(dUserId, 0, data, 16, 4);

	}

	@Override
	public void bindorExtension(int type, int userId, int eUserId, String imei) {
		byte[] dType = DataConvert.intToByteArray(type);
		byte[] dUserId = DataConvert.intToByteArray(userId);
		byte[] deUserId = DataConvert.intToByteArray(eUserId);
		// The IMEI is trimmed and encoded in the default charset. It has the 80 bytes from offset
		// 24 to the end of the 104-byte packet, and `imei` must be non-null.
		byte[] dimei = imei.trim().getBytes();
		
		init(104, PacketTypeCommunication.TP_GBETCMOBILE);
		System.arraycopy(idToByte(), 0, data, 0, 4); // dataID
		System.arraycopy(sizeToByte(), 0, data, 4, 4); // dataLEN
		System.arraycopy(typeToByte(), 0, data, 8, 4); // dataTYPE
		System.arraycopy(dType, 0, data, 12, 4);// 获取UID所在服务器的信息
		System.arraycopy(dUserId, 0, data, 16, 4);
		System.arraycopy(deUserId, 0, data, 20, 4);
		System.arraycopy(dimei, 0, data, 24, dimei.length);

	}
    /**
     * Renders each byte as a space followed by two lowercase hex digits. For example, the bytes
     * 0x0A and 0xFF become " 0a ff".
     */
    private static String byte2hex(byte[] buffer) {  
        String h = "";  
  
        for (int i = 0; i < buffer.length; i++) {  
            // Masking with `0xFF` turns negative bytes into 0 to 255, so `toHexString` yields at
            // most two digits. A single digit is zero-padded below.
            String temp = Integer.toHexString(buffer[i] & 0xFF);  
            if (temp.length() == 1) {  
                temp = "0" + temp;  
            }  
            h = h + " " + temp;  
        }  
  
        return h;  
  
    }  
}
