package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelTcpConnection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.TcpStatusConnection;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Internal use only.
 * <p>
 * Builds connections from connection strings. The forms, tried in this order:
 * <ul>
 * <li><code>TCP_MULTI:host[:printingPort[:statusPort]]</code>: {@link MultichannelTcpConnection}
 * (ports 9100 and 9200 when left out)</li>
 * <li><code>TCP_STATUS:host[:port]</code>: {@link TcpStatusConnection} (port 9200)</li>
 * <li><code>TCP:host[:port]</code>: {@link TcpConnection} (port 9100)</li>
 * <li><code>USB_DIRECT:symbolicName</code> and a bare <code>&#92;&#92;?&#92;usb#vid_...</code> symbolic name:
 * the USB connection</li>
 * <li><code>REMOTE_MULTI:</code>, <code>REMOTE_STATUS:</code> and <code>REMOTE:</code> followed
 * by the printer's serial number: the connections through the web portal</li>
 * <li><code>host[:port]</code> with no prefix: {@link TcpConnection} (port 9100)</li>
 * </ul>
 * Prefixes are matched without regard to case. The connections are built closed.
 */
public class ConnectionBuilderInternal {

	/** When set, the builder tells on the console what it tries. */
	protected static boolean verbose = false;

	/** Built by name, so that this layer compiles and runs without the USB part. */
	static final String USB_CONNECTION_CLASS = "com.zebra.sdk.comm.UsbConnection";

	private static final String REMOTE_PACKAGE = "com.zebra.sdk.remote.comm.";

	/** A host name or an IPv4 address. */
	private static final Pattern HOST = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9._-]*[A-Za-z0-9])?");

	/** The longest prefix comes first where one prefix starts another. */
	private static final List<ConnectionType> CONNECTION_TYPES = Arrays.asList(
			new ConnectionType("TCP_MULTI:", MultichannelTcpConnection.class.getName()) {
				@Override
				Connection create(String rest, String description) throws ConnectionException {
					HostAndPorts target = parseHostAndPorts(rest, description, TcpConnection.DEFAULT_ZPL_TCP_PORT, TcpStatusConnection.DEFAULT_STATUS_TCP_PORT);
					return new MultichannelTcpConnection(target.host, target.ports[0], target.ports[1]);
				}
			},
			new ConnectionType("TCP_STATUS:", TcpStatusConnection.class.getName()) {
				@Override
				Connection create(String rest, String description) throws ConnectionException {
					HostAndPorts target = parseHostAndPorts(rest, description, TcpStatusConnection.DEFAULT_STATUS_TCP_PORT);
					return new TcpStatusConnection(target.host, target.ports[0]);
				}
			},
			new ConnectionType("TCP:", TcpConnection.class.getName()) {
				@Override
				Connection create(String rest, String description) throws ConnectionException {
					return buildTcp(rest, description);
				}
			},
			new ByNameConnectionType("USB_DIRECT:", USB_CONNECTION_CLASS, "USB"),
			new ByNameConnectionType("REMOTE_MULTI:", REMOTE_PACKAGE + "MultichannelRemoteConnection", "REMOTE_MULTI"),
			new ByNameConnectionType("REMOTE_STATUS:", REMOTE_PACKAGE + "RemoteStatusConnection", "REMOTE_STATUS"),
			new ByNameConnectionType("REMOTE:", REMOTE_PACKAGE + "RemoteConnection", "REMOTE"),
			new ByNameConnectionType("\\\\?\\usb", USB_CONNECTION_CLASS, "USB") {
				@Override
				String match(String description) {
					// The symbolic name itself starts with this text, so it is kept.
					return super.match(description) == null ? null : description;
				}
			},
			new ConnectionType("", TcpConnection.class.getName()) {
				@Override
				Connection create(String rest, String description) throws ConnectionException {
					return buildTcp(rest, description);
				}
			});

	/** Names of the connection classes the builder no longer makes; package access lets tests reset it. */
	static final Set<String> removedTypes = new HashSet<String>();

	/**
	 * Turns the builder's console output on or off. The setting is shared by every build.
	 * @param verbose true to print what the builder does
	 */
	public static void setConnBuilderVerbosity(boolean verbose) {
		ConnectionBuilderInternal.verbose = verbose;
	}

	/**
	 * Builds a closed connection from a connection string (the forms are in the class comment).
	 * @param description the connection string
	 * @return the connection, not yet open
	 * @throws ConnectionException if the string is malformed, names a connection type that was
	 *         removed, or names one that is not in this build
	 */
	public static Connection build(String description) throws ConnectionException {
		if (description == null || description.trim().isEmpty()) {
			throw new ConnectionException("No connection string given");
		}
		String trimmed = description.trim();
		verbosePrint("Building a connection from \"" + trimmed + "\"");
		for (ConnectionType type : CONNECTION_TYPES) {
			String rest = type.match(trimmed);
			if (rest == null) {
				continue;
			}
			if (isRemoved(type.className)) {
				verbosePrint("Connections of type " + type.className + " are turned off");
				throw new ConnectionException("This connection type is not supported here: \"" + trimmed + "\"");
			}
			try {
				Connection connection = type.create(rest, trimmed);
				verbosePrint("Built " + connection.getClass().getSimpleName() + " " + connection);
				return connection;
			} catch (ConnectionException e) {
				verbosePrint("Failed: " + e.getMessage());
				throw e;
			}
		}
		// The bare form takes any string, so this is not reached.
		throw new ConnectionException("Malformed connection string: \"" + trimmed + "\"");
	}

	/**
	 * Stops the builder from making connections of the given class; their connection strings then
	 * give a ConnectionException. The card command line uses it to refuse connections card
	 * printers do not have.
	 * @param connectionClass the connection class to leave out
	 */
	public static void removeConnectionType(Class<?> connectionClass) {
		synchronized (removedTypes) {
			removedTypes.add(connectionClass.getName());
		}
	}

	private static boolean isRemoved(String className) {
		synchronized (removedTypes) {
			return removedTypes.contains(className);
		}
	}

	private static void verbosePrint(String message) {
		if (verbose) {
			System.out.println(message);
		}
	}

	private static Connection buildTcp(String rest, String description) throws ConnectionException {
		HostAndPorts target = parseHostAndPorts(rest, description, TcpConnection.DEFAULT_ZPL_TCP_PORT);
		return new TcpConnection(target.host, target.ports[0]);
	}

	/**
	 * Parses <code>host[:port...]</code>; ports left out take the defaults, and there may be no more
	 * ports than defaults.
	 */
	private static HostAndPorts parseHostAndPorts(String text, String description, int... defaultPorts) throws ConnectionException {
		String[] parts = text.split(":", -1);
		if (parts.length - 1 > defaultPorts.length || !HOST.matcher(parts[0]).matches()) {
			throw new ConnectionException("Malformed connection string: \"" + description + "\"");
		}
		int[] ports = defaultPorts.clone();
		for (int i = 1; i < parts.length; i++) {
			ports[i - 1] = parsePort(parts[i], description);
		}
		return new HostAndPorts(parts[0], ports);
	}

	private static int parsePort(String text, String description) throws ConnectionException {
		int port = -1;
		if (text.matches("[0-9]{1,5}")) {
			port = Integer.parseInt(text);
		}
		if (port < 1 || port > 65535) {
			throw new ConnectionException("Malformed port \"" + text + "\" in connection string \"" + description + "\"");
		}
		return port;
	}

	private static final class HostAndPorts {
		final String host;
		final int[] ports;

		HostAndPorts(String host, int[] ports) {
			this.host = host;
			this.ports = ports;
		}
	}

	/**
	 * One form of connection string: the prefix it starts with and the class it builds.
	 */
	private abstract static class ConnectionType {
		final String prefix;
		final String className;

		ConnectionType(String prefix, String className) {
			this.prefix = prefix;
			this.className = className;
		}

		/**
		 * @return the text after the prefix if <code>description</code> has this form, else null
		 */
		String match(String description) {
			if (description.regionMatches(true, 0, prefix, 0, prefix.length())) {
				return description.substring(prefix.length());
			}
			return null;
		}

		abstract Connection create(String rest, String description) throws ConnectionException;
	}

	/**
	 * A form whose class is looked up by name and built with its one-string constructor, given the
	 * text after the prefix.
	 */
	private static class ByNameConnectionType extends ConnectionType {
		/** The kind of connection, for messages. */
		final String label;

		ByNameConnectionType(String prefix, String className, String label) {
			super(prefix, className);
			this.label = label;
		}

		@Override
		Connection create(String rest, String description) throws ConnectionException {
			if (rest.isEmpty()) {
				throw new ConnectionException("Malformed connection string: \"" + description + "\"");
			}
			try {
				Class<?> connectionClass = Class.forName(className);
				return (Connection) connectionClass.getConstructor(String.class).newInstance(rest);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof ConnectionException) {
					throw (ConnectionException) cause;
				}
				throw new ConnectionException("Could not make a " + label + " connection from \"" + description + "\": " + cause, cause);
			} catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
				throw new ConnectionException(label + " connections are not available in this build (\"" + description + "\")", e);
			}
		}
	}
}
