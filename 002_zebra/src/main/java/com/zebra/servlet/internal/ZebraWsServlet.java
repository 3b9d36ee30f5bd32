/*
 * Accepts WebSocket upgrades only from clients on a secure connection that present a certificate
 * and request the one accepted subprotocol, and bridges each connection to the shared portal bean.
 * doGet checks the connection, the certificate attribute and the Sec-WebSocket-Protocol header,
 * then hands off to the Tomcat WebSocketServlet handshake, which calls createWebSocketInbound.
 * That method repeats the secure and certificate checks and creates one inner handler per
 * connection. Each handler wraps Tomcat's WsOutbound in a connection object the portal writes
 * through, passes every incoming frame to the portal as bytes, and asks the portal to remove the
 * channel on close unless the close was sent from this side. init fetches the portal from Spring,
 * and destroy calls its cleanup.
 */
package com.zebra.servlet.internal;

import com.zebra.sdk.portal.WebSocketPortalImpl;
import com.zebra.sdk.portal.websocket.connection.ZebraWebSocketConnection;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.security.cert.X509Certificate;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.websocket.MessageInbound;
import org.apache.catalina.websocket.StreamInbound;
import org.apache.catalina.websocket.WebSocketServlet;
import org.apache.catalina.websocket.WsOutbound;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 *	Web Socket Servlet.  Accepts connections only over HTTPS from clients
 *	presenting a certificate, and handles the web socket handshake.
 */
public class ZebraWsServlet extends WebSocketServlet {

	private static final long serialVersionUID = 3591899871514235890L;
	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Overwritten in init by looking up the bean named "webPortal".
	 */
	@Autowired
	WebSocketPortalImpl webSocketPortal;

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init()
	 */
	@Override
	public void init() throws ServletException {
		super.init();
		// Throws if there is no web application context or no bean with this name.
		webSocketPortal = (WebSocketPortalImpl)getWebApplicationContext().getBean("webPortal");
		if ( logger.isDebugEnabled() ){
			logger.debug("init() " +(null == webSocketPortal ? "webPortal NULL" : "webPortal loaded"));
		}
	}

	@Override
	protected StreamInbound createWebSocketInbound(String subProtocol,
			HttpServletRequest request) {
		// Repeats the checks from doGet so that creating an inbound handler always requires TLS
		// and a certificate; it returns null when either check fails.
		if(request.isSecure()){
			X509Certificate[] certs;
	        // The standard servlet attribute holding the client's certificate chain; it is null
	        // when the client presented none.
	        certs = (X509Certificate[]) request.getAttribute("javax.servlet.request.X509Certificate");
            if (certs != null) {
            	if(logger.isDebugEnabled()){
            		logger.debug("Opening a new connection... subProtocol [" + subProtocol + "]");
            	}
            	return new ZebraTomcatWebService();
            } else {
            	logger.error("Client is not authenticated.  Failed to connect with printer.  Please append 'clientAuth=\"true\"' or 'clientAuth=\"want\"' to the respective connector in your Tomcat 7 server.xml.");
            }     
		} else {
        	logger.error("Connection is not secure.  Failed to connect with printer.  Please secure the connection via TLS or SSL.");
        }
		return null;
	}
	
	@Override
    protected void doGet(HttpServletRequest req,
                         HttpServletResponse resp)
            throws ServletException, IOException {
        if (req.isSecure()) {
            X509Certificate[] certs;
            certs = (X509Certificate[]) req.getAttribute("javax.servlet.request.X509Certificate");
            if (certs != null ) {
                String protocol = req.getHeader("Sec-WebSocket-Protocol");
                if ( logger.isDebugEnabled() ){
                	logger.debug("protocol " + protocol);
                }
                // Only an exact, case-sensitive match of the whole header value leads to the
                // handshake, so a comma-separated list that includes the accepted protocol does
                // not match.
                if (protocol != null && protocol.equals("v1.weblink.zebra.com")) {
                    resp.setContentLength(0);
                    String header = protocol;
                    if ( logger.isDebugEnabled() ){
                    	logger.debug("Header: " + header);
                    }
                    // Echoes the accepted subprotocol back in the handshake response.
                    resp.addHeader("Sec-WebSocket-Protocol", header);
                    // The base class performs the upgrade and calls createWebSocketInbound.
                    super.doGet(req, resp);

                }
            }else{
            	logger.error("Client is not authenticated.  Failed to connect with printer.  Please append 'clientAuth=\"true\"' or 'clientAuth=\"want\"' to the respective connector in your Tomcat 7 server.xml.");
            	// A secure request without a client certificate gets 401.
            	resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
        }else {
        	logger.error("Connection is not secure.  Failed to perform doGet().  Please secure the connection via TLS or SSL.");
        	 resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        }
    }

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	@Override
	public void destroy() {
		super.destroy();

		if(logger.isDebugEnabled() ){
			logger.debug("destroy() >>> " + (webSocketPortal != null?"WebSocketPortal.cleanup()":  "WebSocketPortal NULL"));
		}
		if(webSocketPortal != null){
			// Lets the portal release its resources when the servlet is destroyed, separately from
			// the context listener's teardown.
			webSocketPortal.cleanup();
		}
	}	

	/**
	 * @return the Spring web application context of this servlet's context
	 * @throws IllegalStateException if no web application context is found
	 */
	protected WebApplicationContext getWebApplicationContext() {
		// The required variant throws IllegalStateException instead of returning null.
		WebApplicationContext c = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
		
		if(logger.isDebugEnabled() ){
			logger.debug("getWebApplicationContext " + (c != null?"FOUND":  "NULL"));
		}
		
		return c;
	}
	
	/**
	 * One instance exists per WebSocket connection; as an inner class it reads the enclosing
	 * servlet's webSocketPortal.
	 */
	class ZebraTomcatWebService extends MessageInbound {
		
		/**
		 * Assigned in onOpen and read by onClose and both message handlers.
		 */
		private ZebraWebSocketConnection conn;
		protected final Log logger = LogFactory.getLog(getClass());

		@Override
		protected void onOpen(final WsOutbound connection){
			logger.debug("Connecting to Zebra Tomcat Web Service...");
			// Adapts the connection API the portal uses onto the WsOutbound that Tomcat passes to
			// onOpen.
			conn = new ZebraWebSocketConnection(){

				@Override
				public void write(byte[] bytes, int offset, int length) throws IOException {
					if(ZebraTomcatWebService.this.logger.isDebugEnabled() ){
						ZebraTomcatWebService.this.logger.debug("Writing from zebra connection: " + connection.toString() + " -- " + new String(bytes, offset, length));
					}
					// slice makes the buffer start at the offset. For example, offset 4 and length
					// 10 give a 10-byte buffer whose position 0 is array index 4.
					connection.writeBinaryMessage(ByteBuffer.wrap(bytes, offset, length).slice());					
				}

				@Override
				public synchronized void ping(ByteBuffer buf) throws IOException {
					connection.ping(buf);					
				}

				@Override
				public void close(int statusCode, ByteBuffer reason) throws IOException {
					connection.close(statusCode, reason);	
					// Records that the close came from this side; onClose reads the flag.
					this.setSentCloseCode(true);
				}

				/* (non-Javadoc)
				 * @see com.zebra.sdk.portal.websocket.connection.ZebraWebSocketConnection#toString()
				 */
				@Override
				public String toString() {
					return connection.toString();
				}
				
			};

			
		}

		@Override
		protected void onClose(int status) {
			super.onClose(status);	
			if(logger.isDebugEnabled() ){
				logger.debug("Closing down connection [" + conn.getSerialNumber() + "] [" + conn.getChannelId() + "].  closecode: " + status);
			}
			// A close started through close() is skipped here; otherwise the peer or the transport
			// closed the socket, and the portal removes the channel.
			if(!conn.sentCloseCode()){
				webSocketPortal.removeAndCloseWebSocketChannel(conn);
			}
		}

		protected void onBinaryMessage(ByteBuffer bb) throws IOException {
			// Sized to the bytes between position and limit, and copied so the portal receives a
			// standalone array.
			byte[] rc = new byte[bb.remaining()];
			if(logger.isDebugEnabled() ){
				logger.debug("BinaryMessage size " + rc.length);
			}
			bb.get(rc);
			// Uses the platform default charset and is only used for logging.
			String printRc = new String(rc);
			logger.debug("BinaryMessage-> " + printRc);
			webSocketPortal.handleMessage(conn, rc);
		}

		@Override
		protected void onTextMessage(CharBuffer bb) throws IOException {
			char[] rc = new char[bb.remaining()];
			
			
			if(logger.isDebugEnabled() ){
				logger.debug("TextMessage >>>" + (bb != null ? bb.toString() : "NULL") + "<<<" );
			}
			bb.get(rc);
			// Text frames are re-encoded as UTF-8, so the portal always receives bytes; for
			// example, "é" becomes two bytes.
			webSocketPortal.handleMessage(conn, (new String(rc)).getBytes("UTF-8"));
		}
	}
}
