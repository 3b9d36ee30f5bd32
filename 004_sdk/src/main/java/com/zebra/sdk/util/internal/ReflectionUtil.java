package com.zebra.sdk.util.internal;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Internal use only.
 * <p>
 * This class provides methods for reflection through objects and within
 * packages.
 */
public class ReflectionUtil {
	
	/**
	 * Returns the list of classes in the given package (and inner packages.)
	 * 
	 * @param packageName The package we're scanning through.
	 * @return The list of classes in the given package.
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	public static Set<Class<?>> getClassesInPackage(String packageName) throws ClassNotFoundException, IOException {
		// The set drops duplicates when one class is found under several roots.
		return new HashSet<Class<?>>(Arrays.asList(getClasses(packageName)));
	}

	/**
	 * Return the list of non-abstract subclasses extending <code>superClass</code> in the 
	 * given package (and inner packages.)
	 * 
	 * @param packageName The package we're scanning through.
	 * @param superClass The superclass of the set of classes.
	 * @return The set of classes extending the given <code>superClass</code>
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	public static Set<Class<?>> getClassesInPackageExtending(String packageName, Class<?> superClass) throws ClassNotFoundException, IOException {
		Set<Class<?>> classes = getClassesInPackage(packageName);
		for (Iterator<Class<?>> classIterator = classes.iterator(); classIterator.hasNext();) {
			Class<?> clazz = classIterator.next();
			// Modifier.isAbstract is also true for interfaces, so interfaces are removed too.
			// superClass itself is kept when it is concrete, because isAssignableFrom is true for
			// the same class.
			if (Modifier.isAbstract(clazz.getModifiers()) || !superClass.isAssignableFrom(clazz)) {
				classIterator.remove();
			}
		}
		return classes;
	}

	/**
	 * Returns all classes that exist within the given package (and inner packages.)
	 * 
	 * @param packageName The package we're scanning through.
	 * @return The classes within the given package (and inner packages.)
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private static Class<?>[] getClasses(String packageName) throws ClassNotFoundException, IOException {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		assert classLoader != null;
		String path = packageName.replace('.', '/');
		// Only this first resource decides between the jar and directory branches.
		URL resource = classLoader.getResource(path);
		if (resource == null) {
			return new Class[0];
		}
		List<Class<?>> classes = new ArrayList<Class<?>>();
		if (resource.getProtocol().equals("jar")) {
			String file = URLDecoder.decode(resource.getFile(), "UTF-8");
			// A jar URL file looks like "file:/libs/a.jar!/com/x". Dropping the 5 characters of
			// "file:" and everything from "!" leaves "/libs/a.jar".
			file = file.substring(5, file.indexOf("!"));
			JarFile jarFile = new JarFile(file);
			try {
				Enumeration<JarEntry> jarEntries = jarFile.entries();
				while (jarEntries.hasMoreElements()) {
					String entry = jarEntries.nextElement().getName();
					if (entry.startsWith(path + "/") && entry.length() > (path.length() + 5)
							&& entry.endsWith(".class")) {
						// Nested classes are included. For example, "com/x/Foo$Bar.class" loads
						// "com.x.Foo$Bar".
						String className = entry.replace('/', '.');
						// strip the ".class" suffix
						classes.add(Class.forName(className.substring(0, className.length() - 6)));
					}
				}
			} finally {
				jarFile.close();
			}
		} else {
			Enumeration<URL> resources = classLoader.getResources(path);
			List<File> dirs = new ArrayList<File>();
			while (resources.hasMoreElements()) {
				URL resource2 = resources.nextElement();
				// Every matching root is collected, for example separate main and test output
				// directories.
				dirs.add(new File(URLDecoder.decode(resource2.getFile().replace("+", "%2B"), "UTF-8")));
			}

			for (File directory : dirs) {
				classes.addAll(findClasses(directory, packageName));
			}
		}
		return classes.toArray(new Class[classes.size()]);
	}

	/**
	 * Recursive method used to find all classes in a given directory and
	 * subdirectories.
	 * 
	 * @param directory The base directory
	 * @param packageName The package name for classes found inside the base directory
	 * 
	 * @return The classes within the given path.
	 * @throws ClassNotFoundException
	 */
	private static List<Class<?>> findClasses(File directory, String packageName) throws ClassNotFoundException {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		if (!directory.exists()) {
			return classes;
		}
		File[] files = directory.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				assert !file.getName().contains(".");
				// Each subdirectory name extends the package name for its contents.
				classes.addAll(findClasses(file, packageName + "." + file.getName()));
			} else if (file.getName().endsWith(".class")) {
				// Single-argument Class.forName initializes the class, so static initializers of
				// every scanned class run. The 6 removed characters are ".class".
				classes.add(Class.forName(packageName + '.' + file.getName().substring(0, file.getName().length() - 6)));
			}
		}
		return classes;
	}
}
