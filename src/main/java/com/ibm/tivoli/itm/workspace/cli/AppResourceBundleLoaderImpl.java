package com.ibm.tivoli.itm.workspace.cli;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Makes the resource bundles of an application loadable: finds the application's resource jars
 * (those whose names start with the application name), in the portal's jar directories when the
 * server is local, else in the local resources directory, where a missing one is first fetched
 * from the server. The jars found are added to a class loader that becomes the thread's context
 * class loader. A jar that cannot be had is logged as a warning and the command goes on.
 */
public class AppResourceBundleLoaderImpl
{
    private final String m_tepJarsDir;

    private final String m_tepsJarsDir;

    private final String m_serverHttpUrl;

    private final String m_resourcesDir;

    private final boolean m_serverIsLocal;

    private final Logger m_logger;

    public AppResourceBundleLoaderImpl(String tepJarsDir, String tepsJarsDir, String serverHttpUrl,
                                       String resourcesDir, boolean serverIsLocal, Logger logger)
    {
        m_tepJarsDir = tepJarsDir;
        m_tepsJarsDir = tepsJarsDir;
        m_serverHttpUrl = serverHttpUrl;
        m_resourcesDir = resourcesDir;
        m_serverIsLocal = serverIsLocal;
        m_logger = logger;
    }

    public void locateBundlesForApp(String appName)
    {
        ArrayList jars = new ArrayList();
        if ( m_serverIsLocal )
        {
            addJars(m_tepJarsDir, appName, jars);
            addJars(m_tepsJarsDir, appName, jars);
        }
        else
        {
            addJars(m_resourcesDir, appName, jars);
            if ( jars.isEmpty() )
            {
                fetchJar(appName + "resources.jar", jars);
            }
        }
        if ( jars.isEmpty() )
        {
            m_logger.warning("No resource jar found for application " + appName);
            return;
        }
        Thread thread = Thread.currentThread();
        thread.setContextClassLoader(new URLClassLoader((URL[])jars.toArray(new URL[jars.size()]),
                                                        thread.getContextClassLoader()));
        m_logger.info("Resource jars of application " + appName + ": " + jars);
    }

    /** adds the jars of the directory (which may be null) whose names start with the application name */
    private void addJars(String dir, String appName, ArrayList jars)
    {
        File[] files = (dir == null) ? null : new File(dir).listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            String name = files[i].getName();
            if ( name.startsWith(appName) && name.endsWith(".jar") )
            {
                try
                {
                    jars.add(files[i].toURI().toURL());
                }
                catch (IOException e)
                {
                    m_logger.warning("Resource jar " + files[i] + " cannot be used: " + e);
                }
            }
        }
    }

    /** copies a jar from the server into the resources directory */
    private void fetchJar(String jarName, ArrayList jars)
    {
        File target = new File(m_resourcesDir, jarName);
        try
        {
            URLConnection connection = new URL(m_serverHttpUrl + jarName).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            try
            {
                Files.copy(in, target.toPath());
            }
            finally
            {
                in.close();
            }
            jars.add(target.toURI().toURL());
        }
        catch (IOException e)
        {
            m_logger.warning("Resource jar " + jarName + " could not be fetched from " + m_serverHttpUrl + ": " + e);
        }
    }
}
