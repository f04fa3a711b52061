/*
 * Runs on a background thread to bring every pooled socket for one HSM IP back to status 0. A
 * static list of IPs under repair is changed only through the synchronized static CheckHsmIP and
 * RemoveHsmIP. This lets one thread work per IP; later threads for the same IP return at once.
 * CheckHsmIP also marks each matching socket in every session with status 1, which
 * NetCommunication skips as unusable. run then repairs those sockets one by one before removing
 * the IP from the list.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket;

import com.quatetix.devicev4.log.CryptoLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class RepairPool implements Runnable {
	private Logger logger = CryptoLogger.logger;
	private HSMSocket hsmSocket;
	
//	正在修复的HSM IP列表
	private static List<String> repairHsmIP = new ArrayList<String>();
	/**
	 * Read once when the class loads; repair walks the session list obtained here.
	 */
	static HSMPool pool = HSMPool.getPool();
	static List<HSMSession> allSessions = pool.getAllSessions();
	//构造函数
	public RepairPool( HSMSocket hsmSocket){
		this.hsmSocket = hsmSocket;
	}
	//判断是否已经开启了相应修复线程
	public synchronized  static int CheckHsmIP(String IP) {
		// 判断是否已经开启某个hsm修复线程
		for (int i = 0; i < repairHsmIP.size(); i++) {
			// The check and the add below run under the class lock, so two threads for one IP
			// cannot both get 0; IPs are compared ignoring case here, but sockets are matched with
			// case-sensitive equals.
			if (repairHsmIP.get(i).equalsIgnoreCase(IP)) {
				return 1;
			}
		}

		// 未开启某修复线程，设置状态
		repairHsmIP.add(IP);
		// Marks sockets with this IP in all sessions, not only the failing one, calling
		// getEverySocket size times per session.
		for (int i = 0; i < allSessions.size(); i++)
		{
			HSMSession session = allSessions.get(i);
			int size = session.getSize();
			for (int j = 0; j < size; j++) {
				HSMSocket socket = session.getEverySocket();
				if (socket.getIp().equals(IP)) {
					socket.setStatus(1);    // 修复中
				}
			}
		}
		
		return 0;
	}

	@Override
	public void run() {
		
//		线程ID
		Thread curthread = Thread.currentThread();
		logger.info("class RepairPool ->run......first line...... , curthread.getId=" +curthread.getId());
		// 是否已开启这个HSM修复线程
		if (CheckHsmIP(hsmSocket.getIp()) == 1) {
			// Another thread already owns this IP, so this one leaves without touching the list.
			logger.finest("class RepairPool -> CheckHsmIP(hsmSocket.getIp())==1......return , curthread.getId=" +curthread.getId());
			return;
		}

		// sleep等待3秒后，再修复！
		try {
			// Repair starts after a 3-second wait; an interrupt, here or between retries, ends
			// the thread and releases the IP.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			logger.info("class RepairPool -> Thread.sleep InterruptedException ,IP:"+hsmSocket.getIp()+" "+e.getMessage());
			RemoveHsmIP(hsmSocket.getIp());
			return;
		}

//		遍历全部session，修复该HSM的所有连接直到状态为OK
		for (int i = 0; i < allSessions.size(); i++) {
			HSMSession session = allSessions.get(i);
			int size = session.getSize();    //获取连接池容量
			for (int j = 0; j < size; j++) {
				HSMSocket hsmSocket2 = session.getEverySocket();   //获取单个连接对象
				if (hsmSocket2.getIp().equals(hsmSocket.getIp())) {
					// This loops until the socket's status is 0, retrying every 3 seconds with no
					// limit but an interrupt.
					while ((hsmSocket2.getStatus()) != 0) {
						try {
							logger.info("class RepairPool -> hsmSocket.repair() run...... , curthread.getId=" + curthread.getId());
							hsmSocket2.repair(curthread.getId());
						} catch (Exception e) {
							// Repair exceptions are only logged; the status check below decides
							// whether to wait and try again.
							logger.info("class RepairPool -> hsmSocket.repair() CryptoException ,IP:"+hsmSocket.getIp()+" "+e.getMessage());
						}
						if ((hsmSocket2.getStatus()) != 0) {
							try {
								Thread.sleep(3000);// 修复失败，等待后重试
							} catch (InterruptedException e) {
								logger.info("class RepairPool -> Thread.sleep InterruptedException ,IP:"+hsmSocket.getIp()+" "+e.getMessage());
								RemoveHsmIP(hsmSocket.getIp());
								return;
							}
						}
					}
				}
			}
		}
		// Reached only after every matching socket reports status 0.
		RemoveHsmIP(hsmSocket.getIp());
		logger.info("class RepairPool -> hsmSocket.repair()   success......last line..... , curthread.getId=" +curthread.getId());
	}

	public synchronized static int RemoveHsmIP(String IP) {
		// Returns 0 when the IP was found and removed, 1 when it was not in the list.
		for (int i = 0; i < repairHsmIP.size(); i++) {
			if (repairHsmIP.get(i).equalsIgnoreCase(IP)) {
				repairHsmIP.remove(i);
				return 0;
			}
		}
		return 1;
	}

}
