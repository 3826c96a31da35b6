package com.talretra.androids100.core;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * USB bulk transport to the reader.
 */
public class UsbTransport {
	
	/**
	 * Default time out for read or write
	 */
	private final int timeoutMs = 1000;
	/**
	 * Error code means connection is null
	 */
	public final int errNotOpen = -2;
	/**
	 * Error code means writing failed
	 */
	public final int errWrite = -4;
	public final int errClaim = -3;
	/**
	 * Error code means reading the response failed
	 */
	public final int errRead = -5;
	public final int errUnknown = -1;
	/**
	 * Bits per header byte
	 */
	private final int headerBits = 8;
	/**
	 * 2 endpoints is expected
	 */
	private final int expectedEndpoints = 2;
	private final int firstEndpointIndex = 1;
	private final int lengthFieldBytes = 1;
	/**
	 * headerBits - defaultFlag picks bit 7. The long-form length flag in the first header byte is
	 * therefore mask 0x80, and the inline length is its low 7 bits.
	 */
	private final int defaultFlag = 1;
	/**
	 * Bulk out endpoint
	 */
	private UsbEndpoint outEndpoint;
	/**
	 * Bulk in endpoint
	 */
	private UsbEndpoint inEndpoint;
	/**
	 * Payload data
	 */
	public ByteBuffer buffer;
	/**
	 * Payload length
	 */
	public Integer payloadLength;
	/**
	 * Current status byte
	 */
	public Byte statusByte;
	/**
	 * USB HANDLE
	 */
	private UsbDeviceConnection connection;
	/**
	 * USB Manager
	 */
	private UsbManager usbManager;
	/**
	 * USB Interface
	 */
	private UsbInterface usbInterface;
	/**
	 * USB Device
	 */
	private UsbDevice usbDevice;
	
	/**
	 * Construct a USB transport and initialize it.
	 */
	public UsbTransport(UsbManager manager, UsbDevice usbDevice) {
		this.usbManager = manager;
		this.usbDevice = usbDevice;
		// The buffer starts empty, so takeData before any response returns a zero-length array.
		buffer = ByteBuffer.allocate(0);
	}
	
	/**
	 * Get current status byte
	 * 
	 * @return
	 */
	public byte getStatusByte() {
		// statusByte stays null until the first readResponse, so calling this earlier throws
		// NullPointerException on unboxing.
		return statusByte;
	}
	
	/**
	 * Change signed byte to unsigned integer
	 * 
	 * @return
	 */
	protected int toUnsigned(byte b) {
		return b & 0xFF;
	}
	
	/**
	 * Check the device, find its bulk endpoints and open a connection.
	 * @param usbDevice 
	 * 
	 * @return Non-zero value means error while zero means success
	 */
	public int open(UsbDevice usbDevice) {
		// Only the one product and vendor id pair checked here is accepted. Any other device
		// returns -6 and leaves the stored device unchanged.
		if(91 != usbDevice.getProductId() || 1188 != usbDevice.getVendorId()) {
			return -6;
		} else {
			this.usbDevice = usbDevice;
			
			// checkDevice must run first because it stores the interface that findEndpoints and
			// sendCommand use.
			if(!checkDevice(this.usbDevice)) {
				return -31;
			} else if (!findEndpoints(usbInterface)) {
				return -32;
			} else {
				// openDevice returns null when the device cannot be opened. That gives -33 and
				// leaves connection null, so sendCommand then returns errNotOpen.
				connection = usbManager.openDevice(this.usbDevice);
				// Handle down
				if (null == connection) {
					return -33;
				} else {
					// Return normally
					return 0;
				}
			}
		}
	}

	/**
	 * Send command and read response
	 * 
	 * @param cmd command data
	 * @return Non-zero value means error while zero means success
	 */
	public int sendCommand(byte[] cmd) {
		if (null == connection) {
			return errNotOpen;
		} else {
			// Claim usb interface
			connection.claimInterface(usbInterface, true);
			// Write
			if (!writeOut(cmd)) {
				connection.releaseInterface(usbInterface);
				return errWrite;
			}
			// Read
			if (!readResponse()) {
				connection.releaseInterface(usbInterface);
				return errRead;
			}
			
			// Release claim
			connection.releaseInterface(usbInterface);
			return 0;
		}
	}
	
	/**
	 * Bulk transfer
	 *
	 * @param connection Usb device connection
	 * @param endpoint Bulk endpoint
	 * @param data Data read or write
	 * @param length Data length to read or write
	 * @param timeout Time out in ms
	 * @return 
	 */
	protected final boolean transfer(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] data, int length, int timeout) {
		// Any non-negative byte count counts as success, including a count shorter than requested.
		return connection.bulkTransfer(endpoint, data, length, timeout) >= 0;
	}

	/**
	 * Verify endpoints and setup
	 * 
	 * @return
	 */
	protected boolean findEndpoints(UsbInterface usbInterface) {
		boolean result = false;
		// The interface must have exactly two endpoints, all of bulk type, or the check fails. Any
		// endpoint that is not OUT is taken as the IN endpoint.
		if(usbInterface.getEndpointCount() == expectedEndpoints) {
			UsbEndpoint endpoint;
			for(int i = 0; i < usbInterface.getEndpointCount(); i++) {
				endpoint = usbInterface.getEndpoint(i);
				// Type verification
				if(endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
					return result;
				} else {
					if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
						outEndpoint = endpoint;
					} else {
						inEndpoint = endpoint;
					}
				}
			}
			// Both endpoints are bulk endpoints
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Verify device interface
	 * 
	 * @return
	 */
	protected boolean checkDevice(UsbDevice usbDevice) {
		// Interface verification and get first interface
		return (1 == usbDevice.getInterfaceCount() && 2 == (usbInterface = usbDevice.getInterface(0)).getEndpointCount());
	}

	/**
	 * Write data to out endpoint
	 * 
	 * @param data
	 * @return
	 */
	protected final boolean writeOut(byte[] data) {
		// Write data
		return transfer(connection, outEndpoint, data, data.length, timeoutMs);
	}
	
	/**
	 * Get payload data
	 * 
	 * @return
	 */
	public byte[] takeData() {
		((Buffer) buffer).rewind();
		// Rewinding makes this return the whole payload from the start, however much was read
		// before. The limit equals the payload length read.
		byte[] data = new byte[buffer.limit()];
		buffer.get(data);
		return data;
	}
	
	/**
	 * Get payload length
	 * 
	 * @return
	 */
	public int getPayloadLength() {
		// Like statusByte, this is null before the first readResponse.
		return payloadLength.intValue();
	}
	
	/**
	 * Close the usb connection.
	 */
	public void close() {
		// Requires a successful open, since connection is null otherwise.
		connection.close();
	}
	
	/**
	 * Read response
	 * 
	 * @return
	 */
	protected final boolean readResponse() {
		// Initialization common response prams
		payloadLength = 0;
		// Resetting before each read keeps no length, payload or status from the previous command.
		buffer = ByteBuffer.allocate(0);
		statusByte = (byte)0x00;
		// Read header, payload, and status byte
		return readHeader() && readPayload() && readStatus();
	}
	
	/**
	 * Read status from in endpoint
	 * 
	 * @return
	 */
	protected final boolean readStatus() {
		// Status byte
		int length = 1;
		byte[] data = new byte[length];
		if (!transfer(connection, inEndpoint, data, length, timeoutMs)) {
			return false;
		} else {
			statusByte = data[0];
			return true;
		}
	}

	/**
	 * Read payload from in endpoint
	 * 
	 * @return
	 */
	protected final boolean readPayload() {
		// A zero length needs no transfer, and the buffer stays empty.
		if(0 == payloadLength) {
			return true;
		}
		// Prepare playload
		buffer = ByteBuffer.allocate(payloadLength);
		final int maxPacketSize = inEndpoint.getMaxPacketSize();
		// Read payload in packets of at most maxPacketSize
		if(payloadLength.intValue() > maxPacketSize) {
			// Reads in chunks of maxPacketSize, with the last chunk taking the rest. E.g. 150
			// bytes with 64-byte packets reads 64, 64 and 22. surplus goes negative after the
			// short last chunk, which ends the loop.
			int surplus = payloadLength.intValue();
			while(surplus > 0) {
				int readCount;
				if (surplus < maxPacketSize) {
					readCount = surplus;
				} else {
					readCount = maxPacketSize;
				}
				byte[] data = new byte[readCount];
				if (!transfer(connection, inEndpoint, data, readCount, timeoutMs)) {
					return false;
				} else {
					buffer.put(data);
					surplus = surplus - maxPacketSize;
				}
			}
		} else {
			// Bulk transfer once
			byte[] data = new byte[payloadLength.intValue()];
			if (!transfer(connection, inEndpoint, data, payloadLength.intValue(), timeoutMs)) {
				return false;
			} else {
				buffer.put(data);
				return true;
			}
		}
		return true;
	}

	/**
	 * Read header from in endpoint and get length field
	 * 
	 * @return
	 */
	protected final boolean readHeader() {
		// Read init header
		int length = 1;
		byte[] data = new byte[length];
		if (!transfer(connection, inEndpoint, data, length, timeoutMs)) {
			return false;
		} else {
			byte firstByte = data[0];
			// Get the payload length
			if (0 == (firstByte & (1 << (headerBits - defaultFlag)))) {
				payloadLength = (int) firstByte;
			} else {
				// Long form: the low 7 bits give how many length bytes follow, read big-endian.
				// E.g. 0x82 0x01 0x2C gives need 2 and length 0x012C = 300.
				int need = (firstByte & ((1 << (headerBits - defaultFlag)) - 1));
				// The length field is represented by second byte and more
				data = new byte[need];
				
				if (!transfer(connection, inEndpoint, data, need, timeoutMs)) {
					return false;
				} else {
					int result = 0;
					// Get length
					for (int i = 0; i < need; i++) {
						if (i == 0) {
							// toUnsigned keeps bytes above 0x7F from sign-extending into the
							// length.
							result = toUnsigned(data[i]);
						} else {
							result = (result << headerBits) + toUnsigned(data[i]);
						}
					}
					payloadLength = result;
				}
			}
			return true;
		}
	}

}
