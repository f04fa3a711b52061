/*
 * Sends an encoded request to the HSM sockets of one pooled session and returns the parsed
 * response, with failover and repair. socketCommunication borrows a session from HSMPool, walks
 * its sockets in turn, and hands each usable one to primaryService. primaryService sends once,
 * repairs the socket and resends after a transport failure or a task-number mismatch, and throws
 * on a nonzero error code. If a repair fails, the socket is marked with status 1 and a daemon
 * RepairPool thread starts, and socketCommunication treats any nonzero status as unusable. Each
 * socket and the session are released in finally blocks whatever the outcome.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.UnavailableException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean.Request;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean.Response;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.BytesUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

// 用来执行网络通信交互的类
public class NetCommunication{
	Logger logger = CryptoLogger.logger;
	
	// 响应数据头
	private int []resHeader = new int[3];
	// 响应数据变长部分
	private byte []resParams = null;
	private HSMPool pool = null; 

	public int[] getResHeader() {
		return resHeader; 
	}

	public byte[] getResParams() { 
		return resParams;
	}
	/**
	 * Reads the third header slot; resHeader is allocated with three ints, so index 2 is in range.
	 */
	public int getReturenValue(){
		return resHeader[2];    //  返回码
	}
	
	// 根据偏移和长度返回变长数据段数据
	public byte[]getResParams(int offset, int len) {
		// Returns a copy of len bytes starting at offset, or null when offset is negative,
		// resParams is null, or the range runs past the end; with 10 bytes, offset 4 and len 6
		// copies bytes 4 to 9, while len 7 returns null.
		if(offset < 0){
			return null;
		}		
		if(resParams != null && offset+len <= resParams.length){
			byte[]datas = new byte[len];
			System.arraycopy(resParams, offset, datas, 0, len);
			return datas;
		}
		return null;
	}
	public NetCommunication(){
		// Takes its sessions from HSMPool.getPool(), the same source RepairPool reads its session
		// list from.
		pool = HSMPool.getPool();	
	}
	/** 发送请求并解析响应
	 * 
	 * @param request 封装好的请求
	 * @throws CryptoException
	 * @throws UnavailableException
	 */
	public Response socketCommunication(Request request) throws CryptoException, UnavailableException{
		// A sync request must reach every socket in the session: an unusable socket or a failure
		// throws CryptoException, and after each success the loop continues, so the response
		// returned is the last socket's. Any other request stops at the first success and moves to
		// the next socket on failure, throwing UnavailableException only when the last one fails
		// too.
		logger.fine("-> socketCommunication()...");
		logger.finest("=> request=" + request.toString());
		Response response =null;
		
		HSMSession session = pool.getSession(); //获取一个连接池对象链接
		
		// With size 0 the loop never runs and the method returns null.
		int size = session.getSize();  // 获取连接池容量
		try{
			for (int i=0; i<size; i++){    //循环
				HSMSocket hsmSocket = session.getHsmSocket();    //获取该连接池中的连接对象（长连接）
				try{
					// Status 0 means usable; 1 is set while a socket is being repaired.
					if (hsmSocket.getStatus() != 0){      // 判断连接对象是否不可用
						if (request.forSync()){    //此操作需同步
							throw new CryptoException("This is sync request, but hsm is not ok, so throw exception");
						} else {   //此操作不需同步
							if (i!=size-1){    //判读是否是最后一个
								continue;    //continue语句则是结束本次循环,进入下一次循环
							}
							logger.severe("error: all Socket( in session ) can not connected failed! session size=" + size) ;
							throw new UnavailableException("all hsm can not connected ");
						}
					}

					try {    //如果连接可用，那么发送和接收数据
						response = primaryService(session,hsmSocket,request, false); //response接收从服务器端传回的数据
					} catch (Exception e) {    //如果引发异常，对异常进行捕获
						// A failed repair hands the socket to a background RepairPool thread; a
						// CryptoException, such as one for a nonzero HSM error code, propagates
						// unchanged, and other exceptions fall through to the failover below.
						if(e instanceof SocketRepairException) {    
							hsmSocket.setStatus(1);     //  套接字修复中
							logger.finest("info: new Thread.RepairPool(hsmSocket)).start(), ip=" + hsmSocket.getIp() +
							" status=" + hsmSocket.getStatus());
							RepairPool rt = new RepairPool(hsmSocket);
							Thread t1  = new Thread(rt);
							// As a daemon thread, a repair loop that never succeeds does not keep
							// the JVM alive.
							t1.setDaemon(true);
							t1.setName("RepairPool");
							t1.start();
						} else if(e instanceof CryptoException) { //  其他密码机抛出的异常
							throw (CryptoException)e;
						}
						if (request.forSync()){    //同步操作
							throw new CryptoException("This is sync request, but hsm is not ok, so throw exception",e);
						} else {
							if (i!=size-1){        //不是最后一个，尝试下一个连接
								logger.severe("select another hsm,continue");
								continue;
							} else {
								logger.severe("error: all Socket( in session ) can not connected failed!" + "... session size="+size);
								throw new UnavailableException("all hsm can not connected ", e);
							}
						}
					} 	
					if (request.forSync()){
						continue;
					}
					break;
				}finally{
					// Runs on every continue, break and throw, so each borrowed socket goes back
					// to the session before the next one is taken.
					session.releaseHsmSocket(hsmSocket);
				}
			}
		}finally{
			pool.release(session);    //释放连接池对象
		}
		
		logger.fine("<- socketCommunication() end");
		return  response;
	}
	
	/**
	 * Sends at most twice. The first call uses repair false. A transport failure or task-number
	 * mismatch triggers one recursive call with repair true, which repairs the socket before
	 * resending. A nonzero error code throws CryptoException at once without retry. A failed
	 * repair throws SocketRepairException, the only case that makes socketCommunication start a
	 * RepairPool thread.
	 */
	private Response primaryService(HSMSession session, HSMSocket hsmSocket, Request request, boolean repair) throws CryptoException, SocketRepairException, HSMSocketException {
		logger.fine("-> primaryService()...");
		logger.finest("=> hsmSocket=" + hsmSocket);
		logger.finest("=> request=" + BytesUtil.bytes2hex(request.encode()));
		logger.finest("=> repair="+repair);
		
		if (repair) {
			try {
				if (!request.forSync()) {
					hsmSocket.repair(Thread.currentThread().getId());    // 修复连接
				} else {
					hsmSocket.repair(Thread.currentThread().getId());
				}
			} catch (HSMSocketException ex) {
				logger.log(Level.SEVERE, hsmSocket + " repair socket failed: ", ex);
				throw new SocketRepairException(hsmSocket +"repair socket failed:" + ex.getMessage(), ex);
			}
		}
		Response response= null;
		try {    //发送和接收数据
			response = hsmSocket.sendAndReceive(request.encode());
		} catch (HSMSocketException ex) {
			if (!repair) {
				logger.log(Level.WARNING, hsmSocket + " first sendAndReceive failded: ", ex);
				return primaryService(session, hsmSocket, request, true);  // 首次发送接收失败，修复连接后重试一次
			}
			logger.log(Level.SEVERE, hsmSocket + " second sendAndReceive failded: ", ex);
			throw new HSMSocketException(hsmSocket + " sendAndReceive failded", ex);
		} 
		if (response.getErrorCode() != 0) {    // 判断返回码不是零，抛出异常
			logger.severe(hsmSocket + " sendAndReceive return: " + response.getErrorInfo());
			throw new CryptoException(hsmSocket + " return( "+response.getErrorInfo()+" )");
		}
		if (response.getTaskSN() != request.getnTaskSN()) {
			if (!repair) {
				logger.warning(hsmSocket + " first sendAndReceive response.getTaskSN() ["+response.getTaskSN()+"] != request.getnTaskSN() [ "+request.getnTaskSN()+"] ");
				return primaryService(session, hsmSocket, request, true);// 任务号不一致，修复连接后重试一次
			}
			logger.severe(hsmSocket + " second sendAndReceive response.getTaskSN() ["+response.getTaskSN()+"] != request.getnTaskSN() [ "+request.getnTaskSN()+"] ");
			throw new CryptoException(hsmSocket + " task not equal");
		}
		logger.fine("<- primaryService() end");
		return response;
	}
}
