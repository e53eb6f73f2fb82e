/*
 * Sends H.264-style frames as RTP over UDP to one host and port set by open. sendFrame strips the
 * start code, then sends the NAL unit in one packet when it fits MAX_PACKET_SIZE or splits it into
 * FU-A fragments, pacing fragments with short sleeps. One reusable buffer holds each outgoing
 * packet, and sequenceNumber runs across all frames until the next open. close releases the
 * socket, after which both send methods return without sending.
 */
package app.screen;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 包发送器
 * 
 */
public class PacketSender {
	/** tag */
	public String tag = "BjPacketSender";
	/** sockt */
	public DatagramSocket socket = null;
	public InetAddress address;
	public int port;
	public byte[] buffer;
	public int sequenceNumber = 0;
	/**
	 * Largest datagram built by sendFrame: 12-byte RTP header plus payload, so fragments carry at
	 * most 1434 bytes after the 2-byte FU prefix.
	 */
	public static final int MAX_PACKET_SIZE = 1448;
	public boolean closed = false;
	/**
	 * Pacing window: sendFrame sleeps 1 ms once more than this many milliseconds pass since its
	 * last pause.
	 */
	public long intervalMs = 10;

	/**
	 * 开始发送
	 * 
	 * @param hostip
	 *            主机ip
	 * @param sendport
	 *            端口
	 * @return 0
	 */
	public int open(String hostip, int sendport) {
		port = sendport;
		closed = false;
		// Each open restarts sequence numbering at 0.
		sequenceNumber = 0;
		// 2048 bytes covers the largest packet of MAX_PACKET_SIZE bytes.
		buffer = new byte[2048];
		// Always returns 0; a socket or host lookup failure is only printed and recorded in
		// closed.
		try {
			socket = new DatagramSocket();
			socket.setReuseAddress(true);
			// 1 << 20 requests a 1 MiB send buffer.
			socket.setSendBufferSize(1 << 20);
			address = InetAddress.getByName(hostip);
		} catch (SocketException e) {
			e.printStackTrace();
			closed = true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			closed = true;
		}
		return 0;
	}

	/**
	 * 释放socket
	 */
	public void close() {
		closed = true;
		if (socket != null) {
			socket.close();
			// A null socket turns later sendFrame and sendPacket calls into no-ops.
			socket = null;
		}
		buffer = null;
	}

	/**
	 * 发送帧
	 * 
	 * @param bits
	 *            帧
	 * @param offset
	 *            偏移
	 * @param size
	 *            大小
	 */
	public void sendFrame(byte[] bits, int offset, int size) {
		// bits from offset must begin with a 3- or 4-byte start code, and size counts from offset
		// including it.
		if (socket == null) {
			return;
		}
		byte headByte = bits[4];
		int headerLength;
		if (bits[offset] == 0x00 && bits[offset + 1] == 0x00 && bits[offset + 2] == 0x00 && bits[offset + 3] == 0x01) {
			/** start code 00 00 00 01 */
			headerLength = 4;
		} else if (bits[offset] == 0x00 && bits[offset + 1] == 0x00 && bits[offset + 2] == 0x01) {
			/** start code 00 00 01 */
			headerLength = 3;
		} else {
			/** 未知的帧 */
			return;
		}
		/** 第一个字节 */
		byte firstByte = bits[offset + headerLength];
		/** 分包 */
		if (size + 12 <= MAX_PACKET_SIZE) {
			// send once
			buffer[0] = (byte) 0x80;
			// Byte 0 value 0x80 marks RTP version 2 and 96 is the payload type with the marker
			// clear; timestamp and SSRC bytes 4 to 11 stay zero.
			buffer[1] = (byte) 96;
			// The sequence number goes big-endian into bytes 2 and 3.
			buffer[2] = (byte) ((sequenceNumber & 0xFF00) >> 8);
			buffer[3] = (byte) (sequenceNumber & 0x00FF);
			buffer[4] = 0;
			buffer[5] = 0;
			buffer[6] = 0;
			buffer[7] = 0;
			buffer[8] = 0;
			buffer[9] = 0;
			buffer[10] = 0;
			buffer[11] = 0;
			sequenceNumber++;
			// Wraps after 0xFFFF, the last 16-bit sequence number.
			if (sequenceNumber > 0xFFFF) {
				sequenceNumber = 0;
			}
			System.arraycopy(bits, offset + headerLength, buffer, 12, size - headerLength);
			try {
				// Example: size 1000 with a 4-byte start code sends 996 payload bytes in a
				// 1008-byte packet.
				DatagramPacket packet = new DatagramPacket(buffer, size - headerLength + 12, address, port);
				socket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// fu_a
			int packetNumber = 0;
			byte indicatorByte = bits[offset + headerLength];
			/** rtp header */
			buffer[0] = (byte) 0x80;
			buffer[1] = (byte) 96;
			buffer[2] = (byte) 0;
			buffer[3] = (byte) 0;
			buffer[4] = 0;
			buffer[5] = 0;
			buffer[6] = 0;
			buffer[7] = 0;
			buffer[8] = 0;
			buffer[9] = 0;
			buffer[10] = 0;
			buffer[11] = 0;
			/** fu header */
			buffer[13] = (byte) (indicatorByte & 0x1F);
			// The start bit 0x80 on top of the NAL type bits marks the first fragment; it is
			// cleared after the first send.
			buffer[13] |= 0x80;
			/** indicator */
			buffer[12] = (byte) (indicatorByte & 0xE0);
			// The FU indicator keeps the top three bits of the NAL header and uses type 28.
			buffer[12] |= 28;
			// The NAL header byte travels in the FU indicator and FU header, so the fragments
			// carry only what follows it.
			int frameOffset = headerLength + 1;
			long last = System.currentTimeMillis();
			// Example: size 3000 with a 4-byte start code begins at offset 5 and sends fragments
			// of 1434, 1434 and 127 bytes.
			while (frameOffset < size) {
				int unitSize = size - frameOffset;
				if (unitSize > MAX_PACKET_SIZE - 14) {
					unitSize = MAX_PACKET_SIZE - 14;
				}
				// The last fragment gets the RTP marker bit in byte 1 and the FU end bit 0x40;
				// byte 1 is reset to 96 at the start of every frame.
				if (frameOffset + unitSize >= size) {
					buffer[1] |= (byte) 0x80;
					buffer[13] |= (byte) 0x40;
				}
				/** copy payload */
				System.arraycopy(bits, offset + frameOffset, buffer, 14, unitSize);
				buffer[2] = (byte) ((sequenceNumber & 0xFF00) >> 8);
				buffer[3] = (byte) (sequenceNumber & 0x00FF);
				sequenceNumber++;
				if (sequenceNumber > 0xFFFF) {
					sequenceNumber = 0;
				}
				try {
					DatagramPacket packet = new DatagramPacket(buffer, unitSize + 14, address, port);
					socket.send(packet);
				} catch (IOException e) {
					e.printStackTrace();
				}
				buffer[13] &= (byte) 0x7F; // clear start
				frameOffset += unitSize;
				long tmp_ts = System.currentTimeMillis();
				/** sleep */
				packetNumber++;
				// A 1 ms sleep follows once more than intervalMs ms pass or 21 packets go out,
				// whichever comes first, then both counters restart.
				if (tmp_ts - last > intervalMs || packetNumber > 20) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					last = tmp_ts;
					packetNumber = 0;
				}
			}
		}
	}

	/**
	 * 发送数据报
	 * 
	 * @param bits
	 *            数据包
	 * @param size
	 *            大小
	 */
	public void sendPacket(byte[] bits, int size) {
		if (socket == null) {
			return;
		}
		try {
			// Sends bits exactly as given, with no RTP header and no sequence number.
			DatagramPacket packet = new DatagramPacket(bits, size, address, port);
			socket.send(packet);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置发送间隔
	 * 
	 * @param ms
	 *            间隔
	 */
	public void setInterval(int ms) {
		// Read on every fragment check, so the new value applies from the next fragment sent.
		intervalMs = ms;
	}
}
