/*
 * Finds the classes of a package by asking the thread's context class loader for the package path,
 * then either scanning a JAR's entries or walking the package's directories recursively, loading
 * each class file with Class.forName. getClassesInPackageExtending narrows that set to concrete
 * subtypes of a base class. getMethod and invokeMethod wrap reflective lookup and invocation,
 * returning null when one of their listed exceptions occurs.
 */
package com.zebra.sdk.common.card.utilities.internal;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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

public class ReflectionUtil {

    public static Set<Class<?>> getClassesInPackage(String packageName) throws ClassNotFoundException, IOException {
        // The set drops repeats, for example the same class found in two resource directories.
        return new HashSet<Class<?>>(Arrays.asList(getClasses(packageName)));
    }

    public static Set<Class<?>> getClassesInPackageExtending(String packageName, Class<?> baseClass) throws ClassNotFoundException, IOException {
        Set<Class<?>> allClasses = getClassesInPackage(packageName);
        Iterator<Class<?>> classIterator = allClasses.iterator();
        while (classIterator.hasNext()) {
            Class<?> candidateClass = classIterator.next();
            // Interfaces carry the abstract modifier, so they are removed as well; the base class
            // itself stays if it is concrete.
            if (Modifier.isAbstract(candidateClass.getModifiers()) || !baseClass.isAssignableFrom(candidateClass)) {
                classIterator.remove();
            }
        }
        return allClasses;
    }

    private static Class<?>[] getClasses(String packageName) throws ClassNotFoundException, IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        assert classLoader != null;
        // For example "com.a.b" becomes "com/a/b", the form resource and JAR entry names use.
        String path = packageName.replace('.', '/');
        URL resource = classLoader.getResource(path);
        List<Class<?>> classes = new ArrayList<Class<?>>();

        // Check to see if we are running from a JAR file
        if ((resource != null) && (resource.getProtocol().equals("jar"))) {
            String location = URLDecoder.decode(resource.getFile(), "UTF-8");
            int index = location.indexOf("!");
            // For a location such as "file:/x/app.jar!/com/a", skipping the 5-character "file:"
            // prefix and stopping at "!" leaves "/x/app.jar".
            String archiveFilePath = location.substring(5, index);
            JarFile file = new JarFile(archiveFilePath);
            try {
                Enumeration<JarEntry> entries = file.entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    // startsWith also matches entries in subpackages and nested classes, so those
                    // are collected too.
                    if ((entry.startsWith(path + "/")) && (entry.length() > (path.length() + 5))
                            && (entry.endsWith(".class"))) {
                        String className = entry.replace('/', '.');
                        // Removing the 6 characters of ".class" turns "com/a/B.class" into
                        // "com.a.B".
                        Class<?> clazz = Class.forName(className.substring(0, className.length() - 6));
                        classes.add(clazz);
                    }
                }
            } finally {
                file.close();
            }
        }
        else {
            // Default behavior for when not in a JAR
            Enumeration<URL> resources = classLoader.getResources(path);
            List<File> dirs = new ArrayList<File>();
            while (resources.hasMoreElements()) {
                URL resourceURL = resources.nextElement();

                // Plus signs are escaped first so URLDecoder keeps them as literal characters
                // rather than turning them into spaces.
                dirs.add(new File(URLDecoder.decode(resourceURL.getFile().replace("+", "%2B"), "UTF-8")));
            }
            for (File directory : dirs) {
                classes.addAll(findClasses(directory, packageName));
            }
        }
        return classes.toArray(new Class[classes.size()]);
    }

    private static List<Class<?>> findClasses(File directory, String packageName) throws ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        if (!directory.exists()) {
            return classes;
        }

        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                assert !file.getName().contains(".");
                // Each subdirectory extends the package name, so "sub" under "com.a" is scanned as
                // "com.a.sub".
                classes.addAll(findClasses(file, packageName + "." + file.getName()));
            }
            else if (file.getName().endsWith(".class")) {
                classes.add(Class.forName(packageName + '.' + file.getName().substring(0, file.getName().length() - 6)));
            }
        }
        return classes;
    }

    public static Method getMethod(Object object, String methodName, Class<?>[] parameterTypes) {
        Method result = null;
        try {
            // Class.getMethod finds only public methods, including inherited ones; a missing
            // method gives null.
            result = object.getClass().getMethod(methodName, parameterTypes);
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        }
        return result;
    }

    public static Object invokeMethod(Method method, Object object, Object[] params) {
        Object result = null;
        try {
            // A null result can mean the call returned null, returned nothing, or threw, since all
            // three end here the same way.
            result = method.invoke(object, params);
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return result;
    }

    public static String getSimpleName(Object object) {
        return object.getClass().getSimpleName();
    }
}
