/*
 * Keeps one process-wide pool of HSMSession objects that callers borrow with getSession and return
 * with release(session). initialize builds the first session on the calling thread, and a
 * background thread builds the rest, so getSession may block until sessions appear. The sessions
 * list is both the free list and the monitor that waiters and returners share. allSessions keeps
 * every session built, borrowed or not, for addHsm and finalize.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.config.ConfigFile;

import java.util.ArrayList;
import java.util.List;

public class HSMPool {
	private List<HSMSession> allSessions = new ArrayList<HSMSession>();
	/**
	 * Holds free sessions only: they are taken from the front and returned to the back.
	 */
	private List<HSMSession> sessions = new ArrayList<HSMSession>();

	private static HSMPool pool = new HSMPool();

	private boolean initialize = false;
	
	/**
	 * Kept so HSMSession.addHsm can build later sockets with the same passwords.
	 */
	public String loginPass = null;
	public String keyStorePass = null;
	public String trustKeyStorePass = null;

	private HSMPool() {
		
	}

	public static HSMPool getPool() {
		return pool;
	}

	public List<HSMSession> getAllSessions() {
		return allSessions;
	}


	/**
	 * Adds server entry index to every session, each new socket starting in status 1. It then
	 * starts one RepairPool for the socket that the last session returned.
	 */
	public void addHsm(ConfigFile configFile,int index){
		HSMSocket socket = null;
		for(HSMSession session:allSessions){
			socket =session.addHsm(configFile, index);
		}
		try{
			RepairPool rt = new RepairPool(socket);
			Thread t1 = new Thread(rt);
			t1.setDaemon(true);
			t1.setName("RepairPool");
			t1.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Swaps in a fresh, uninitialized pool; code holding the old instance keeps using it.
	 */
	public static void release() {
		pool = null;
		System.gc();
		pool = new HSMPool();
	}

	/**
	 * If building the first session fails, it is tried once more; a second failure propagates and
	 * leaves the pool uninitialized.
	 */
	public synchronized void initialize(ConfigFile profile, String loginPass,String keyStorePass,String trustStorePass) throws CryptoException {
		if (!initialize) {
			try {
				this.loginPass = loginPass;
				this.keyStorePass = keyStorePass;
				this.trustKeyStorePass = trustStorePass;
				HSMSession session = new HSMSession(profile,loginPass,keyStorePass,trustStorePass);
				sessions.add(session);
				allSessions.add(session);
			} catch (Exception e) {
				HSMSession session = new HSMSession(profile,loginPass,keyStorePass,trustStorePass);
				sessions.add(session);
				allSessions.add(session);
			} 

			initialize = true;

			try {
				new Thread(new Pool(profile,loginPass,keyStorePass,trustStorePass)).start();
			} catch (Exception e) {
				throw new CryptoException(e.getMessage());
			}
		}
	}

	public HSMSession getSession() {
		synchronized (sessions) {
			// This is a loop because another borrower may take the session first after notifyAll.
			// Interrupts are swallowed, so the caller keeps waiting.
			while (sessions.size() == 0) {
				try {
					sessions.wait();
				} catch (InterruptedException e) {
				}
			}
			return sessions.remove(0);
		}
	}

	public synchronized void release(HSMSession session) {
		synchronized (sessions) {
			sessions.add(session);
			if (sessions.size() >= 1) {
				sessions.notifyAll();
			}
		}
	}

	public synchronized boolean isInitialize() {
		return initialize;
	}

	private class Pool implements Runnable {
		private ConfigFile profile;
		private String loginPass;
		private String keyStorePass;
		private String trustStorePass;
		public Pool(ConfigFile profile,String loginPass,String keyStorePass,String trustStorePass) {
			this.profile = profile;
			this.loginPass = loginPass;
			this.keyStorePass = keyStorePass;
			this.trustStorePass = trustStorePass;
		}

		public void run() {
			int poolsize = profile.getPoolsize();
			// initialize already made one session, so a pool size of 4 builds 3 here. A
			// CryptoException ends the thread and leaves the pool short.
			for(int i = 0; i < poolsize -1; ){
				try {
					HSMSession session = new HSMSession(profile,loginPass,keyStorePass,trustStorePass);
					synchronized (sessions) {
						sessions.add(session);
						allSessions.add(session);
						i++;
					}
				} catch (CryptoException ex) {
					throw new RuntimeException(ex);
				}
			}
			// Waiters are woken only here, after the whole loop has finished.
			synchronized (sessions) {
				if (sessions.size() >= 1) {
					sessions.notifyAll();
				}
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		ThreadGroup parent = null;
		while((parent = group.getParent()) != null){
			group = parent;
		}

		// Slots that enumerate leaves unfilled stay null, hence the null check below.
		Thread threads[] = new Thread[group.activeCount()];
		group.enumerate(threads);
		for (int i = 0; i < threads.length; i++) {
			if(threads[i] != null && threads[i].isAlive()){
				try{
					String groupName = threads[i].getThreadGroup().getName();
					if(groupName.equalsIgnoreCase("main")){
						String threadName = threads[i].getName();
						if(threadName.length() >= "repair".length()){
							threadName = threadName.substring(0, "repair".length());
						}
						if(threadName.equalsIgnoreCase("repair")){
							threads[i].stop();
						}
					}
				}catch(Throwable e){
					System.out.println("stop thread error:"+e.getMessage());
				}
			}
		}
		while( allSessions.size()>0){
			HSMSession session = allSessions.remove(0);
			int size = session.getSize();
			// getEverySocket cycles round-robin, so getSize calls close each socket once.
			while(size>0){
				HSMSocket socket = session.getEverySocket();
				socket.close();
				size--;
			}
		}
	}

}
