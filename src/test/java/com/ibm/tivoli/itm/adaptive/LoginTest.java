/*
 * Checks logging in to the portal state. A successful run writes a log, a wrong password gives 6
 * and an unreachable state gives 4. A viewer may list but not change anything, and refusals name
 * the server address.
 */
package com.ibm.tivoli.itm.adaptive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class LoginTest extends PortalFixture
{
    @Test
    public void commandLogsInToTheSampleState() throws Exception
    {
        assertEquals(0, run(ListOverrideableSits::jnimain, "", "-PT", "xy"));
        assertTrue(m_out, m_out.contains("Validating user credentials"));
        // The log is written under logs in the -CH home folder.
        assertTrue(new File(m_home, "logs/AdaptiveMonitoringCLI_0.log").exists());
    }

    @Test
    public void wrongPasswordAndMissingServerAreRefused() throws Exception
    {
        assertEquals(6, run(ListOverrideableSits::jnimain, "", "-PT", "xy", "-LP", "wrong"));
        assertTrue(m_err, m_err.contains("user ID or password was not accepted"));

        // portal.data now names a file that is never written, so the command cannot reach the
        // server and returns 4.
        System.setProperty("portal.data", new File(m_folder.getRoot(), "none.xml").getPath());
        assertEquals(4, run(ListOverrideableSits::jnimain, "", "-PT", "xy"));
        assertTrue(m_err, m_err.contains("could not connect to the portal server"));
    }

    @Test
    public void refusalNamesTheServerAddressWhenTheHostHasASchemeOrIsLeftOut() throws Exception
    {
        assertEquals(6, run(ListOverrideableSits::jnimain, "", "-PT", "xy", "-HN", "http://localhost:1920", "-LP", "wrong"));
        assertTrue(m_err, m_err.contains("portal server at http://localhost:1920."));

        assertEquals(6, capture(ListOverrideableSits::jnimain, "", new String[] { "-CH", m_home.getPath(), "-BA", "linux",
                "-LU", "sysadmin", "-LP", "wrong", "-PT", "xy" }));
        assertTrue(m_err, m_err.contains("portal server at http://localhost:1920."));
    }

    @Test
    public void aUserWhoMayOnlyViewListsButAcceptsNoBaseline() throws Exception
    {
        // A viewer user with only VIEW permission on situations is put before the first user
        // element.
        usingState("viewer.xml", sampleState().replace("<user ",
                "<user name=\"viewer\" password=\"v\" version=\"06.30.00\" permissions=\"KFW/SITUATION/*/VIEW\"/><user "));
        assertEquals(0, run(ListOverrideableSits::jnimain, "", "-PT", "xy", "-LU", "viewer", "-LP", "v"));
        // Listing succeeds, but accepting a baseline would modify the situation, so it is refused
        // with 2.
        assertEquals(2, run(AcceptBaseline::jnimain, "", "-SN", "XY_CPU_Busy", "-MS", "host1:XY", "-PR", "XY_CPU.Busy GT 90",
                "-FN", "AVG", "-LU", "viewer", "-LP", "v"));
        assertTrue(m_err, m_err.contains("User viewer is not allowed to modify situations"));
    }

    @Test
    public void calendarCommandsRefuseAWrongPassword() throws Exception
    {
        File file = new File(m_folder.getRoot(), "calendar.xml");
        // -LP::wrong comes after the fixture's -LP::portal and replaces it.
        assertEquals(6, runCalendar(bulkExportCalendar::jnimain, "-LP::wrong", "-FN::" + file, "-FA"));
        assertTrue(m_err, m_err.contains("user ID or password was not accepted"));
    }
}
