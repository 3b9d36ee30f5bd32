/*
 * Publishes the web application's portal bean over Java RMI so that an SDK can look it up, and
 * takes that publication down again at shutdown. On context start it reads the port from an init
 * parameter, fetches the "webPortal" bean from the Spring context, creates a local registry and
 * sets JVM-wide JNDI properties pointing at it, then exports the portal on the same port and binds
 * its stub under "WebSocketPortal". The registry field is filled by setupSdkRmiUrl and read by
 * exportRmiObjectForSdk, so those two calls must run in that order. At shutdown it releases every
 * connection handler and alert monitor the portal holds, clears both collections, then unexports
 * the portal and the registry and unbinds the name.
 */
package com.zebra.servlet.internal;

import com.zebra.sdk.portal.WebSocketPortalImpl;
import com.zebra.sdk.remote.comm.AlertMonitorI;
import com.zebra.sdk.remote.comm.internal.WebSocketPortalI;
import com.zebra.sdk.remote.discovery.ConnectionHandlerI;

import java.rmi.AccessException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 *	Servlet Context Listener.  When Tomcat initially loads it reads web.xml
 *	and initializes this listener.  It starts the RMI registry and exports
 *	the web socket portal so that the sdk can look it up.
 *
 *	**************************************************************
 *	Note: The RMI Server's port can be set with the "ZebraRmiServerPort"
 *	context init parameter in web.xml.
 */
public class ZebraTomcatContextListener implements ServletContextListener  {

	protected final Log logger = LogFactory.getLog(getClass());
	/**
	 * Used when the init parameter is absent or is not an integer.
	 */
	private static final int DEFAULT_ZEBRA_RMI_SERVER_PORT = 11995;
	
	/**
	 * Null until setupSdkRmiUrl runs; later used to bind the stub and, at shutdown, to unexport
	 * and unbind.
	 */
	private Registry registry;
	private int zebraRmiServerPortToUse = DEFAULT_ZEBRA_RMI_SERVER_PORT;
	
	/**
	 * Overwritten in contextInitialized by an explicit lookup of the bean named "webPortal".
	 */
	@Autowired
	private WebSocketPortalImpl webSocketPortal;
	
	/* (non-Javadoc)
	 * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
	 */	
	public void contextInitialized(ServletContextEvent event) {
		
		// Must run first, because both the log line and the registry creation read the chosen
		// port.
		setRmiServerPort(event.getServletContext());		

		logger.debug("Zebra Tomcat Context Initialized.  Starting RMI Server on port: " + zebraRmiServerPortToUse);		
		
		// Relies on the Spring root web application context already being stored in the servlet
		// context.
		webSocketPortal = (WebSocketPortalImpl)WebApplicationContextUtils.getWebApplicationContext(event.getServletContext()).getBean("webPortal");
        try {
    		// The registry must exist before export can rebind into it. A RemoteException, such as
    		// a port already in use, skips the export and is only logged, so the web application
    		// still starts.
    		setupSdkRmiUrl();
			exportRmiObjectForSdk();
			logger.info("RMI Server running on port: " + zebraRmiServerPortToUse);
		} catch (RemoteException e) {
			logger.error("contextInitialized->Failed to start RMI Server.", e);
		}
	}

	private void setRmiServerPort(ServletContext context) {
		// For example, "12000" gives port 12000, while "abc" logs an error and keeps 11995; an
		// absent parameter changes nothing.
		String rmiPort = context.getInitParameter("ZebraRmiServerPort");
		if ( rmiPort != null ) {
			try {
				zebraRmiServerPortToUse = Integer.parseInt(rmiPort);
			} catch ( NumberFormatException nfe ){
				logger.error("Failed to parse zebraRmiServerPort from web.xml.  Reverting to default RMI Port: " + DEFAULT_ZEBRA_RMI_SERVER_PORT);
			}
		}
	}

	private void exportRmiObjectForSdk() throws RemoteException {
		logger.debug("exportRmiObjectForSdk: Exporting WebSocketPortalImpl Stub");
		// Uses the same port as the registry; the returned stub is cast to WebSocketPortalI, so
		// the portal must implement that remote interface.
		WebSocketPortalI webSocketPortalForSdk = (WebSocketPortalI) UnicastRemoteObject.exportObject(webSocketPortal, zebraRmiServerPortToUse);
		// rebind replaces any existing binding under this name instead of failing.
		registry.rebind("WebSocketPortal", webSocketPortalForSdk);
		logger.debug("exportRmiObjectForSdk: WebSocketPortal bind finished");
	}
	/* (non-Javadoc)
	 * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
	 */
	public void contextDestroyed(ServletContextEvent event) {
		// One try covers the whole teardown, so any of the four caught exceptions stops the steps
		// that follow it.
		try {
			// Each handler's failure is caught on its own, so one failure does not stop the rest
			// from being removed.
			for(ConnectionHandlerI connHandler : webSocketPortal.connectionHandlers ) {
				try {
					connHandler.removeConnectionHandler();
				} catch (Exception e){
					logger.error("Failed to removeConnectionHandler: " + e.getLocalizedMessage(), e);
				}
			}
			webSocketPortal.connectionHandlers.clear();
			
			// Each map value supplies a list of alert monitors, and every one of them is removed.
			for(String sdkNumberWithCallback : webSocketPortal.alertCallbackMap.keySet()) {
				for( AlertMonitorI alertMonitor : webSocketPortal.alertCallbackMap.get(sdkNumberWithCallback).getAlertMonitors()) {
					try {
						alertMonitor.removeAlertHandler();
					} catch (Exception e){
						logger.error("Failed to unexport alertMonitor: " + e.getLocalizedMessage(), e);
					}
				}
			}
			webSocketPortal.alertCallbackMap.clear();
			
			// Passing true unexports even while remote calls are still in progress.
			UnicastRemoteObject.unexportObject(webSocketPortal, true);
			UnicastRemoteObject.unexportObject(registry, true);
			registry.unbind("WebSocketPortal");
		} catch (NoSuchObjectException e) {
			logger.error("Failed to shutdown Zebra RMI Server: " + e.getLocalizedMessage(), e);
		} catch (AccessException e) {
			logger.error("Failed to shutdown Zebra RMI Server: " + e.getLocalizedMessage(), e);
		} catch (RemoteException e) {
			logger.error("Failed to shutdown Zebra RMI Server: " + e.getLocalizedMessage(), e);
		} catch (NotBoundException e) {
			logger.error("Failed to shutdown Zebra RMI Server: " + e.getLocalizedMessage(), e);
		}
	}
	
	private void setupSdkRmiUrl() throws RemoteException{
		// These are system properties, so any JNDI context in this JVM created without its own
		// environment resolves names against this local registry.
		System.setProperty("java.naming.factory.initial",
               "com.sun.jndi.rmi.registry.RegistryContextFactory");
		System.setProperty("java.naming.provider.url", "rmi://localhost:"+ zebraRmiServerPortToUse);
		// Throws an ExportException, which is a RemoteException, if the port cannot be bound.
		registry = LocateRegistry.createRegistry(zebraRmiServerPortToUse);
	}	
}
