package com.brirolor.intercom.net.server;

import com.brirolor.intercom.net.util.DataConvert;
import com.brirolor.intercom.util.CFGUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 协议包的基类：保存正在构建的数据包。<br />
 * 每个包头依次为 id、size、type，各4字节小端，位于偏移 0、4、8。
 */
public abstract class Protocol implements IProtocol {

	/** 包ID计数器，每个包一个新ID，且从不为0（0 表示接收方不去重） */
	private static final AtomicInteger sNextId = new AtomicInteger((int) (System.currentTimeMillis() & 0x3FFFFFFF));

	protected byte[] data;
	protected CFGUtils mCfgUtils;
	private int id;
	private int size;
	private int type;

	public Protocol(CFGUtils cfgUtils) {
		mCfgUtils = cfgUtils;
	}

	/**
	 * 创建指定大小和类型的数据包缓冲区，并分配新的包ID
	 */
	protected void init(int size, int type) {
		this.size = size;
		this.type = type;
		this.data = new byte[size];
		int next;
		do {
			next = sNextId.incrementAndGet();
		} while (next == 0);
		this.id = next;
	}

	protected byte[] idToByte() {
		return DataConvert.intToByteArray(id);
	}

	protected byte[] sizeToByte() {
		return DataConvert.intToByteArray(size);
	}

	protected byte[] typeToByte() {
		return DataConvert.intToByteArray(type);
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return data == null ? 0 : data.length;
	}

	public int getId() {
		return id;
	}

	public int getSize() {
		return size;
	}

	public int getType() {
		return type;
	}
}
