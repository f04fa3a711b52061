/*
 * Owns one connection to one HSM over plain TCP or TLS and exchanges framed commands on it. login
 * opens the socket, sends a login request through sendAndReceive and sets status to 0 only after
 * the HSM answers without an error code; repair is close followed by login. sendAndReceive
 * reconnects first when the stream looks stale or closed, then writes the command. It reads back a
 * 12-byte header and a body whose length the header gives. Status is otherwise set from outside,
 * and close does not change it.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket;

import com.quatetix.devicev4.crypto_hsm.config.ConfigFile;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean.HSMInfo;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean.ReqLogin;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean.RespHeader;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean.Response;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.BytesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public class HSMSocket implements HandshakeCompletedListener {
	private Logger logger = CryptoLogger.logger; //引用日志配置资源
	
	private String ip;
	private int port;
	private String passwd;
	/**
	 * Both timeouts are in seconds; login multiplies them by 1000 for the socket calls.
	 */
	private int connectTimeout;
	private int serviceTimeout;
	private int status = 1; // 0: logged in, 1: error
	private Socket socket;
	private OutputStream out;
	private InputStream in;
	
	//ssl property start
	private boolean ssl = false;
	private String protocol = null;
	private String keyStore = null;
	private String keyStorePassword = null;
	private String keyStoreType = null;
	private String trustKeyStore = null;
	private String trustKeyStorePassword = null;
	private String trustKeyStoreType = null;
	private String includeCipherSuiteFilter = null;
	private String excludeCipherSuiteFilter = null;
	//ssl property end

	private int indexOfSession=0;
	
	/*
	 * 构造方法
	 */
	public HSMSocket(String ip, String passwd, int port, int connectTimeout,
			int serviceTimeout) {
		super();
		// This constructor builds a non-SSL socket and fixes the session index at 1.
		this.ip = ip;
		this.passwd = passwd;
		this.port = port;
		this.connectTimeout = connectTimeout;
		this.serviceTimeout = serviceTimeout;
		ssl = false;
		indexOfSession = 1;
	}
	
	/*
	 * 构造方法
	 */
	public HSMSocket(ConfigFile profile, HSMInfo hsmInfo, int indexOfSession,String loginPass,String keyStorePass,String trustStorePass) {
		super();
		// The HSM's own connect password is used unless loginPass is non-blank. A blank result
		// fails at once, before any connection is made.
		this.ip = hsmInfo.getIp();
		this.passwd = hsmInfo.getConnectPwd();
		if(loginPass != null){
			if(loginPass.trim().length()!=0) this.passwd = loginPass;
		}
		if(this.passwd == null || this.passwd.trim().length() == 0){
			throw new RuntimeException("HSM password cannot be null");
		}
		this.port = hsmInfo.getPort();
		this.connectTimeout = profile.getConnectTimeout();
		this.serviceTimeout = profile.getServiceTimeout();
		
		//ssl profile start
		ssl = profile.isSsl();
		protocol = profile.getProtocol();
		keyStore = profile.getKeyStore();
		keyStorePassword = profile.getKeyStorePassword();
		// Any non-null keyStorePass overrides the profile value, even an empty one, which then
		// fails the check below when SSL is on. The trust store password follows the same rule.
		if(keyStorePass!=null) keyStorePassword = keyStorePass;
		if (ssl && (keyStorePassword==null || keyStorePassword.trim().length()==0)) {
			throw new RuntimeException("KeyStore password cannot be null"); 
		}
		keyStoreType = profile.getKeyStoreType();
		trustKeyStore = profile.getTrustKeyStore();
		trustKeyStorePassword = profile.getTrustKeyStorePassword();
		if(trustStorePass!=null) trustKeyStorePassword = trustStorePass;
		if (ssl && (trustKeyStorePassword==null || trustKeyStorePassword.trim().length()==0)) {
			throw new RuntimeException("TrustKeyStore password cannot be null"); 
		}
		trustKeyStoreType = profile.getTrustKeyStoreType();
		includeCipherSuiteFilter = profile.getIncludeCipherSuiteFilter();
		excludeCipherSuiteFilter = profile.getExcludeCipherSuiteFilter();
		//ssl profile end
		this.indexOfSession = indexOfSession;

	}

	/**
	 * Position of this socket in its session's arrays; HSMSession.releaseHsmSocket uses it to pick
	 * which use counter to decrement.
	 */
	public int getIndexOfSession(){
		return this.indexOfSession;
	}
	/*
	 * 断线重连 
	 * 
	 * @throws HSMSocketException
	 */
	public void repair(long threadid) throws HSMSocketException {
		if(logger.isLoggable(Level.FINER))logger.finer("-> repair()...");
		// If login throws, the connection stays closed and status keeps whatever value it had.
		close();
		login();
		if(logger.isLoggable(Level.FINER))logger.finer("<- repair() end");
	}

	/*
	 * 发送命令并接收命令
	 * @param command 需要发送的命令
	 * return Response 对象
	 * @throws HSMSocketException
	 */
	public Response sendAndReceive(byte[] command)
			throws HSMSocketException {
		if(logger.isLoggable(Level.FINER))logger.finer("-> sendAndReceive()...");
		if(logger.isLoggable(Level.FINEST))logger.finest("=> command="+BytesUtil.bytes2hex(command));
		
		//check socket
		boolean doRepair = false;
		// Bytes already waiting before a command is sent cannot belong to its reply, such as
		// leftovers from an earlier exchange. They force a reconnect instead of being read as this
		// response.
		try{
			int available = in.available();
			if( available > 0 ){
				doRepair = true;
			}
		}catch(Exception e){
		}
		
		if(logger.isLoggable(Level.FINEST))logger.finest("=> doRepair="+doRepair);
		if(logger.isLoggable(Level.FINEST))logger.finest("=> socket.isClosed()="+socket.isClosed());
		if(logger.isLoggable(Level.FINEST))logger.finest("=> socket.isConnected()="+socket.isConnected());
		if ( doRepair || socket.isClosed() || !socket.isConnected()) {
			repair(Thread.currentThread().getId());
		}

		//send command
		try {
			out.write(command);
			out.flush();
		} catch (Exception e)
		{
		    if(logger.isLoggable(Level.SEVERE))logger.log(Level.SEVERE, "Write command to out error", e);
			throw new HSMSocketException("Send command failed[ "
					+ e.getMessage() + " ]", e);
		}
		
		//read response
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] outBuffer = null;
		RespHeader header = null;
		int retLen = 0;
		try {
			//read header bytes
			byte[] buf = new byte[12];
			// readNBytes blocks until all 12 bytes arrive or the stream ends, so a short count
			// means the peer closed mid-header. A read timeout throws instead and is wrapped
			// below.
			retLen = in.readNBytes(buf, 0, buf.length);
			if( buf.length != retLen){
				throw new HSMSocketException("Read return header error,retLen="+retLen+",buf="+BytesUtil.bytes2hex(buf));
			}
			outStream.write(buf);
			header = new RespHeader(buf);

			//read response bytes
			int iLeftLen = 0;
			// The body length is the total minus header.size(). With a total of 30 and a header
			// size of 12, 18 bytes remain and one 18-byte buffer is used. A total of 20000 leaves
			// 19988, read through an 8000-byte buffer in at least three reads. A total below the
			// header size gives a negative array size, which also ends as HSMSocketException.
			iLeftLen = header.getTotalLength() - header.size();
			int len = iLeftLen > 8000 ? 8000 : iLeftLen;
			buf = new byte[len];
			while (iLeftLen > 0) {
				retLen = in.read(buf, 0, buf.length);
				if (retLen == -1) {
					throw new HSMSocketException("Read response error");
				}
				// The header bytes were written first, so the Response is built from header and
				// body together.
				outStream.write(buf, 0, retLen);
				iLeftLen -= retLen;
			}
		} catch (Exception e) {
			throw new HSMSocketException("Read return response failed[ "
					+ e.getMessage() + " ]", e);
		}

		//transform byte[] to Response
		outBuffer = outStream.toByteArray();
		if(logger.isLoggable(Level.FINEST))logger.finest("=> response="+BytesUtil.bytes2hex(outBuffer));
		if(logger.isLoggable(Level.FINER))logger.finer("<- sendAndReceive() end");
		return new Response(outBuffer);
	}

	/**
	 * 登录到服务器
	 * @throws HSMSocketException 
	 */
	public void login() throws HSMSocketException {
		if(logger.isLoggable(Level.FINER))logger.finer("-> login()...");
		if(logger.isLoggable(Level.FINEST))logger.finest("=> ip="+ip);
		if(logger.isLoggable(Level.FINEST))logger.finest("=> port="+port);
		if(logger.isLoggable(Level.FINEST))logger.finest("=> status="+status);
		if(logger.isLoggable(Level.FINEST))logger.finest("=> connectTimeout="+connectTimeout);
		if(logger.isLoggable(Level.FINEST))logger.finest("=> serviceTimeout="+serviceTimeout);
		
		//create a reqLogin
		ReqLogin reqLogin = new ReqLogin();
		// getBytes uses the platform default charset.
		reqLogin.setConnectPwd(passwd.getBytes());

		Response response = null; 
		byte[] sendBuffer = reqLogin.encode();

		//try to connect to hsm
		try {
			// create new socket for ssl if needed
			socket = createSocket(); 
			socket.setReceiveBufferSize(16 * 1024);
			socket.setSendBufferSize(16 * 1024);
			socket.setTcpNoDelay(true);
			
			//connect to hsm
			socket.connect(new InetSocketAddress(ip, port), connectTimeout * 1000);
			socket.setSoTimeout(serviceTimeout * 1000);
			socket.setKeepAlive(true);
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (IOException e) {
			// There is a single retry with a fixed 1000 ms connect timeout. A failure from
			// createSocket is not an IOException, so it skips this retry and propagates directly.
			close();
			if(logger.isLoggable(Level.FINER))logger.log(Level.FINER, "The first connection to hsm failed, try again...", e);
			try {
				socket = createSocket();
				socket.setReceiveBufferSize(16 * 1024);
				socket.setSendBufferSize(16 * 1024);
				socket.setTcpNoDelay(true);
				
				socket.connect(new InetSocketAddress(ip, port), 1000);
				socket.setSoTimeout(serviceTimeout * 1000);
				socket.setKeepAlive(true);
				in = socket.getInputStream();
				out = socket.getOutputStream();
			} catch (IOException e1) {
				close();
				throw new HSMSocketException("Try to connect to hsm failed again", e1);
			}
		}
		
		//try to send login request
		try {
			response = sendAndReceive(sendBuffer);
		} catch (HSMSocketException e) {
			close();
			throw new HSMSocketException(
					"Send login request failed", e);
		}
		// A non-zero error code is a refused login; the connection is closed and status stays as
		// it was.
		if (response.getErrorCode() != 0) {
			close();
			throw new HSMSocketException("Socket["
					+ this + "] return ["
					+ response.getErrorInfo() + "]");
		}

		// This is the only place where status becomes 0.
		status = 0;
		if(logger.isLoggable(Level.FINER))logger.finer("<- login() end");
	}

	public void close() {
		if(logger.isLoggable(Level.FINER)) logger.finer("-> close()...");
		try {
			// Each field is nulled after closing, so repeated calls do nothing, and in, out and
			// socket stay null until the next login.
			if (in != null)
			{
				in.close();
				in = null;
			}
			if (out != null)
			{
				out.close();
				out = null;
			}
			if (socket != null)
			{
				socket.close();
				socket = null;
			}
		} catch (Exception ignore) {
		}
		if(logger.isLoggable(Level.FINER)) logger.finer("<- close() end");
	}

	@Override
	public String toString() {
		// Before login or after close, this shows the configured address; the string appears in
		// login error messages.
		if (socket == null) {
			return "[IP=" + ip + ",Port=" + port + "]";
		}

		return socket.toString();
	}

	public String getIp() {
		return ip;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public Logger getLogger() {
		return logger;
	}
	
	public int getPort() {
		return port;
	}

	public String getPasswd() {
		return passwd;
	}

	public int getServiceTimeout() {
		return serviceTimeout;
	}

	public Socket getSocket() {
		return socket;
	}

	public OutputStream getOut() {
		return out;
	}

	public InputStream getIn() {
		return in;
	}

	public boolean isSsl() {
		return ssl;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getKeyStore() {
		return keyStore;
	}

	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	public String getKeyStoreType() {
		return keyStoreType;
	}

	public String getTrustKeyStore() {
		return trustKeyStore;
	}

	public String getTrustKeyStorePassword() {
		return trustKeyStorePassword;
	}

	public String getTrustKeyStoreType() {
		return trustKeyStoreType;
	}
	
	/**
	 * SSL sockets enable only the configured protocol. The include regex keeps matching supported
	 * suites; the exclude regex then removes matches from that result, or from the provider's
	 * default suites when no include regex is set.
	 */
	private Socket createSocket() throws HSMSocketException{
		Socket socket = null;
		if(ssl){
			try {
				// TLSManagers builds the context from the key and trust stores. Any failure here,
				// including the cast, is wrapped as HSMSocketException.
				SSLContext context = TLSManagers.getSSLContext(protocol,
						keyStoreType, keyStore, keyStorePassword,
						trustKeyStoreType, trustKeyStore,
						trustKeyStorePassword);
				SSLSocket sslSocket = (SSLSocket) context.getSocketFactory().createSocket();
				sslSocket.addHandshakeCompletedListener(this);
				//config ssl socket start
				sslSocket.setEnabledProtocols(new String[] {protocol});
				ArrayList<String> enableCipherSuiteList = new ArrayList<String>();
				String [] cipherSuites = sslSocket.getEnabledCipherSuites();
				// Pattern.matches needs the whole suite name to match, so an include filter of
				// TLS_ECDHE_.* keeps only suites starting with that prefix.
				if (includeCipherSuiteFilter!=null && !includeCipherSuiteFilter.equals("")){
					for (String cipherSuite:sslSocket.getSupportedCipherSuites()){
						if (this.isMatch(includeCipherSuiteFilter, cipherSuite)) {
							enableCipherSuiteList.add(cipherSuite);
						}
					}
					cipherSuites = enableCipherSuiteList.toArray(new String[0]);
				}
				if (excludeCipherSuiteFilter!=null && !excludeCipherSuiteFilter.equals("")){
					enableCipherSuiteList.clear();
					for (String cipherSuite:cipherSuites){
						if (!this.isMatch(excludeCipherSuiteFilter, cipherSuite)) {
							enableCipherSuiteList.add(cipherSuite);
						}
					}
				}
				// When filtering leaves nothing, the enabled suites are not touched and the socket
				// keeps the provider defaults.
				if (!enableCipherSuiteList.isEmpty()) {
					sslSocket.setEnabledCipherSuites(enableCipherSuiteList.toArray(new String[0]));
				}
				socket = sslSocket;
			} catch (Exception e) {
				throw new HSMSocketException(
						"Create SSLSocket error :" + e.getMessage(), e);
			}
		}else{
			socket = new Socket();
		}
		return socket;
	}
	
	/**
	 * The pattern is compiled again on every call.
	 */
	private boolean isMatch(String pattern, String cipherSuite){
		return Pattern.matches(pattern, cipherSuite);
	}

	@Override
	public void handshakeCompleted(HandshakeCompletedEvent event) {
		// The SSL socket calls this once a handshake finishes, because createSocket registers this
		// object. It only logs, and only when INFO is enabled.
		if(logger.isLoggable(Level.INFO)){
			try {
				logger.info("Use SSL protocol is "
						+ event.getSession().getProtocol());
				logger.info("Use SSL cipher suite is "
						+ event.getSession().getCipherSuite());

				// Element 0 is the peer's own certificate, ahead of any chain certificates.
				// getPeerCertificates throws SSLPeerUnverifiedException when the peer was not
				// verified.
				X509Certificate serverCert = (X509Certificate) event
						.getPeerCertificates()[0];
				logger.info("Server certificate issuer is "
						+ serverCert.getIssuerDN());
				logger.info("Server certificate subject is "
						+ serverCert.getSubjectDN());
				
				// The client sends no certificate unless the HSM asks for one.
				if (event.getLocalCertificates() != null) {
				X509Certificate clientCert = (X509Certificate) event
						.getLocalCertificates()[0];
				logger.info("Client certificate issuer is "
						+ clientCert.getIssuerDN());
				logger.info("Client certificate subject is "
						+ clientCert.getSubjectDN());
				}
			} catch (SSLPeerUnverifiedException ex) {
				if(logger.isLoggable(Level.SEVERE)){
					logger.severe("Get Server certifiacte error: " + ex.getMessage());
				}
			}
		}
	}
}
