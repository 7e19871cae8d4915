package com.ibm.tivoli.itm.adaptive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the commands through their jnimain in this JVM, as an operator would start them, against a
 * copy of the sample portal state (stubs/portal-state.xml) in a temporary folder.
 */
public abstract class PortalFixture
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    protected File m_home;

    protected File m_state;

    /** what the last command printed on standard output and standard error */
    protected String m_out;

    protected String m_err;

    @Before
    public void copySampleState() throws Exception
    {
        m_home = m_folder.newFolder("home");
        new File(m_home, "logs").mkdir();
        m_state = usingState("state.xml", sampleState());
    }

    protected static String sampleState() throws Exception
    {
        return new String(Files.readAllBytes(new File("stubs/portal-state.xml").toPath()), StandardCharsets.UTF_8);
    }

    /** writes a state file and makes it the one the commands use */
    protected File usingState(String name, String content) throws Exception
    {
        File state = new File(m_folder.getRoot(), name);
        Files.write(state.toPath(), content.getBytes(StandardCharsets.UTF_8));
        System.setProperty("portal.data", state.getPath());
        return state;
    }

    protected String stateText() throws Exception
    {
        return new String(Files.readAllBytes(m_state.toPath()), StandardCharsets.UTF_8);
    }

    /** runs an adaptive threshold command logged in as sysadmin, answering its prompts with input */
    protected int run(Function<String[], Integer> command, String input, String... args) throws Exception
    {
        return capture(command, input, concat(new String[] { "-CH", m_home.getPath(), "-BA", "linux",
                "-HN", "localhost", "-LU", "sysadmin", "-LP", "portal" }, args));
    }

    /**
     * runs a calendar command, whose values start at the sixth character of each argument; a later
     * -LP:: replaces the password
     */
    protected int runCalendar(Function<String[], Integer> command, String... args) throws Exception
    {
        return capture(command, "", concat(new String[] { "-CH::" + m_home.getPath(), "-HN::localhost",
                "-LU::sysadmin", "-LP::portal" }, args));
    }

    /** the arguments of both arrays, in order */
    protected static String[] concat(String[] first, String[] more)
    {
        List<String> all = new ArrayList<String>(Arrays.asList(first));
        all.addAll(Arrays.asList(more));
        return all.toArray(new String[0]);
    }

    /** runs a command with exactly these arguments, answering its prompts with input */
    protected int capture(Function<String[], Integer> command, String input, String[] args)
    {
        PrintStream out = System.out;
        PrintStream err = System.err;
        InputStream in = System.in;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outBytes, true));
        System.setErr(new PrintStream(errBytes, true));
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        try {
            return command.apply(args);
        }
        finally {
            System.setOut(out);
            System.setErr(err);
            System.setIn(in);
            m_out = outBytes.toString();
            m_err = errBytes.toString();
            closeLogFiles();
        }
    }

    /** each run opens new log files; closing them keeps runs from writing to each other's */
    private static void closeLogFiles()
    {
        for (String name : new String[] { "AdaptiveCommon", "CalendarImportExport" }) {
            Logger logger = Logger.getLogger(name);
            for (Handler h : logger.getHandlers()) {
                logger.removeHandler(h);
                h.close();
            }
        }
    }
}
