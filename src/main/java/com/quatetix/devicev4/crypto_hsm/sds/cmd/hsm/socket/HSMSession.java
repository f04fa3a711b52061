package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.config.ConfigFile;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean.HSMInfo;
import com.quatetix.devicev4.log.CryptoLogger;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * Holds one connection per configured HSM, indexed by its position in the profile's server list
 * and capped at 10 by the array size. useCount is static, so in-use counts are shared by all
 * sessions.
 */
public class HSMSession {
	private Logger logger = CryptoLogger.logger;
	private int size = 0;
	private HSMSocket sockets[] = new HSMSocket[10]; // HSM socket list
	private static AtomicInteger[] useCount = new AtomicInteger[10]; //保存HSM使用率的原子统计类列表
	private int nextIndex = 0;
	/**
	 * Succeeds if at least one HSM logs in. Each HSM that fails is set to status 1 and gets its
	 * own RepairPool thread. Throws when none connect, or when a HSM's socket cannot be made
	 * (e.g. its password is missing).
	 */
	public HSMSession(ConfigFile profile,String loginPass,String keyStorePass,String trustStorePass) throws CryptoException {
		List<HSMInfo> allHsm = profile.getServer();
		size = allHsm.size();
		boolean connect = false;
		for (int i=0; i<allHsm.size(); i++) {
			HSMInfo info = allHsm.get(i);
			if(useCount[i]==null) useCount[i]=new AtomicInteger();
			try {
				sockets[i] = new HSMSocket(profile,info,i,loginPass,keyStorePass,trustStorePass);
				sockets[i].login();
				connect = true;
			} catch (Exception e) {
				logger.severe("HSMSession -- IP\uff1a( " + info.getIp()  + " ),cant connect.");
				if (sockets[i] == null) throw new CryptoException(e.getMessage());
				sockets[i].setStatus(1);
				//如果连接服务器失败，则启动RepairPool线程断线重连
				try {
					logger.info("info: new Thread.RepairPool(hsmSocket)).start(), ip="+sockets[i].getIp()+" status="+sockets[i].getStatus());
					RepairPool rt = new RepairPool(sockets[i]);
					Thread t1 = new Thread(rt);
					t1.setDaemon(true);
					t1.setName("RepairPool");
					t1.start();
				} catch (Exception e1) {
					logger.severe("error: create RepairPool Thread failed! ip="+sockets[i].getIp()+e1.getMessage());
					throw new CryptoException(e1.getMessage());
				}
			}
		}
		
		if (!connect){
			throw new CryptoException("HSMSession -- all HSM canntconnect");
		}
		
	}

	/*
	 * 所有的连接断开后，重新登陆
	 */
	public void repair() throws HSMSocketException {
		logger.finer("repair");
		for (int i=0; i < getSize(); i++)
			sockets[i].repair(0);
		logger.finer("repair->return");
	}

	/*
	 * 获取一个socket，使用使用次数最少的socket
	 * 
	 */

	public HSMSocket getHsmSocket() {
		return sockets[getMinHsmIndex()];
	}
	
	/*
	 * 规行流转使用HSM
	 * 
	 */
	public HSMSocket getEverySocket(){
		HSMSocket socket = sockets[nextIndex];
		nextIndex = (nextIndex + 1)% getSize();
		return socket;
	}
	
	/*
	 * 使用完成，释放socket
	 * 
	 */
	public void releaseHsmSocket(HSMSocket socket){
		useCount[socket.getIndexOfSession()].decrementAndGet();
	}
	
	/*
	 * 取得最小使用量的HSM落标
	 */
	synchronized private int getMinHsmIndex(){
		int index=0;
		if(useCount[index].get()!=0||sockets[index].getStatus()!=0){
			for(int i=1;i<getSize();i++){
				if(sockets[i].getStatus()!=0) {
					continue;
				}
				if(sockets[index].getStatus()==1)
					index=i;
				else if(useCount[i].get()<useCount[index].get())
					index=i;
				
			}
		}
		useCount[index].incrementAndGet();
		return index;
	}
	
	/*
	 * 返回会话中的HSM数量
	 * @return int
	 */
	public int getSize() {
		return size;
	}

	/*
	 * 关闭整个会话
	 */
	public void close() {
		for(int i=0; i < getSize(); i++) {
			sockets[i].close();
		}
	}
	
	/**
	 * size becomes index + 1 whatever it was before. The new socket is not logged in and has
	 * status 1, so getMinHsmIndex skips it.
	 */
	public HSMSocket addHsm(ConfigFile configFile,int index){
		HSMInfo info = configFile.getServer().get(index);
		if (useCount[index]==null) useCount[index]= new AtomicInteger(); 
		String loginPass = HSMPool.getPool().loginPass;
		String keyStorePass = HSMPool.getPool().keyStorePass;
		String trustStorePass = HSMPool.getPool().trustKeyStorePass;
		HSMSocket socket = new HSMSocket(configFile,info,index,loginPass,keyStorePass,trustStorePass);
		socket.setStatus(1);
		sockets[index] = socket;
		size = index + 1;
		return socket;
	}
}
