/*
 * Checks setting, listing and deleting overrides of XY_CPU_Busy on host1:XY, and the checks made
 * before any override is saved. setBusy and listBusy fix the situation and node and pass -FO, and
 * overridesFile writes the file that the -XF runs read. stateText shows whether an override
 * reached the state.
 */
package com.ibm.tivoli.itm.adaptive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class OverrideCommandsTest extends PortalFixture
{
    private int setBusy(String predicate, String... more) throws Exception
    {
        // These runs give no input and still succeed, where the run without -FO prints Continue?
        // and is answered y.
        String[] args = new String[] { "-SN", "XY_CPU_Busy", "-MS", "host1:XY", "-PR", predicate, "-FO" };
        return run(SetOverride::jnimain, "", concat(args, more));
    }

    private String listBusy() throws Exception
    {
        assertEquals(0, run(ListOverrides::jnimain, "", "-FO", "-SN", "XY_CPU_Busy", "-MS", "host1:XY"));
        return m_out;
    }

    private File overridesFile(String situations) throws Exception
    {
        // Every call writes the same overrides.xml in UTF-8, replacing its previous content.
        File file = new File(m_folder.getRoot(), "overrides.xml");
        Files.write(file.toPath(), ("<overrides>" + situations + "</overrides>").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void setByArgumentsAfterConfirmationAndList() throws Exception
    {
        // The situation and the attribute are named by their display names. The later listing of
        // XY_CPU_Busy shows that both resolve to that situation.
        assertEquals(0, run(SetOverride::jnimain, "y\n", "-SN", "XY CPU Busy High", "-MS", "host1:XY",
                "-PR", "CPU Busy Percent GT 85.5", "-CO", "XY_CPU.Instance EQ _Total", "-CE", "Weekend"));
        assertTrue(m_out, m_out.contains("Continue?") && m_out.contains("The override was set"));
        // the same calendar and predicate replace the override
        assertEquals(0, setBusy("XY_CPU.Busy GT 80", "-CO", "XY_CPU.Instance EQ _Total", "-CE", "Weekend"));

        String list = listBusy();
        assertTrue(list, list.contains("Calendar entry: Weekend"));
        assertTrue(list, list.contains("Predicate:      XY_CPU.Busy GT 80 "));
        assertTrue(list, list.contains("Key condition:  XY_CPU.Instance EQ _Total "));
        assertFalse(list, list.contains("85.5"));
    }

    @Test
    public void setTwoFromAnXmlFileAndList() throws Exception
    {
        // The file holds a default threshold and one for Nights, and the listing shows the BUSY
        // column as XY_CPU.Busy.
        File file = overridesFile("<situation name='XY_CPU_Busy' node='host1:XY'>"
                + "<default><threshold column='BUSY' operator='GT' value='75'/></default>"
                + "<threshold column='BUSY' operator='GT' value='60' calendar='Nights'/></situation>");
        assertEquals(0, run(SetOverride::jnimain, "", "-XF", file.getPath(), "-FO"));

        String list = listBusy();
        assertTrue(list, list.contains("XY_CPU.Busy GT 75 "));
        assertTrue(list, list.contains("Calendar entry: Nights\n  Predicate:      XY_CPU.Busy GT 60 "));
    }

    @Test
    public void xmlFileIsCheckedWholeBeforeAnyOverrideIsSaved() throws Exception
    {
        // The first situation is valid and the second has 175, which is out of range. The run
        // fails with 6 and the state holds no override, not even the first.
        File file = overridesFile("<situation name='XY_CPU_Busy' node='host1:XY'><threshold column='BUSY' operator='GT' value='75'/>"
                + "</situation><situation name='XY_CPU_Busy' node='host1:XY'><threshold column='BUSY' operator='GT' value='175'/></situation>");
        assertEquals(6, run(SetOverride::jnimain, "", "-XF", file.getPath(), "-FO"));
        assertFalse(stateText().contains("<override"));

        // This situation lacks the node and the operator, and the file is refused as not valid.
        file = overridesFile("<situation name='XY_CPU_Busy'><threshold column='BUSY' value='75'/></situation>");
        assertEquals(6, run(SetOverride::jnimain, "", "-XF", file.getPath(), "-FO"));
        assertTrue(m_err, m_err.contains("is not a valid override file"));
    }

    @Test
    public void deleteOneOfTwoThenAll() throws Exception
    {
        assertEquals(0, setBusy("XY_CPU.Busy GT 85"));
        assertEquals(0, setBusy("XY_CPU.Busy GT 70", "-CE", "Weekend"));
        // the values must match too
        assertEquals(6, run(DeleteOverride::jnimain, "", "-SN", "XY_CPU_Busy", "-MS", "host1:XY",
                "-PR", "XY_CPU.Busy GT 71", "-CE", "Weekend", "-FO"));
        assertTrue(m_err, m_err.contains("No override of situation XY_CPU_Busy on host1:XY matches"));

        // Predicate and calendar both equal those of the Weekend override, so only that one goes
        // and the default GT 85 stays.
        assertEquals(0, run(DeleteOverride::jnimain, "", "-SN", "XY_CPU_Busy", "-MS", "host1:XY",
                "-PR", "XY_CPU.Busy GT 70", "-CE", "Weekend", "-FO"));
        String list = listBusy();
        assertTrue(list, list.contains("XY_CPU.Busy GT 85 "));
        assertFalse(list, list.contains("GT 70"));

        // With no -PR or -FO and the answer y, every override is deleted. Another delete then
        // finds none and returns 7.
        assertEquals(0, run(DeleteOverride::jnimain, "y\n", "-SN", "XY_CPU_Busy", "-MS", "host1:XY"));
        assertTrue(m_out, m_out.contains("All overrides of situation XY_CPU_Busy on host1:XY were deleted"));
        assertEquals(7, run(DeleteOverride::jnimain, "", "-SN", "XY_CPU_Busy", "-MS", "host1:XY", "-FO"));
        assertTrue(m_err, m_err.contains("has no overrides"));
    }

    @Test
    public void predicatesMustFitTheAttributeAndTheFormula() throws Exception
    {
        // 150 is beyond the range of XY_CPU.Busy, and LT does not fit the situation's formula.
        // Both give 6 and save nothing.
        assertEquals(6, setBusy("XY_CPU.Busy GT 150"));
        assertTrue(m_err, m_err.contains("is out of range for attribute \"XY_CPU.Busy\""));

        assertEquals(6, setBusy("XY_CPU.Busy LT 50"));
        assertTrue(m_err, m_err.contains("The operator of predicate \"XY_CPU.Busy LT 50\""));
        assertFalse(stateText().contains("<override"));
    }

    @Test
    public void overridesNeedADistributedSituationAKnownCalendarAndANodeThatTakesThem() throws Exception
    {
        // *XY_SYSTEMS is not a target that XY_CPU_Idle is distributed to, so the override is
        // refused with 6.
        assertEquals(6, run(SetOverride::jnimain, "", "-SN", "XY_CPU_Idle", "-MS", "*XY_SYSTEMS",
                "-PR", "XY_CPU.Idle GE 90", "-FO"));
        assertTrue(m_err, m_err.contains("Situation XY_CPU_Idle is not distributed to *XY_SYSTEMS"));
        // distributed through an object group
        assertEquals(0, run(SetOverride::jnimain, "", "-SN", "XY_CPU_Idle", "-MS", "host2:XY",
                "-PR", "XY_CPU.Idle GE 90", "-FO"));

        // An unknown calendar entry is refused with 6, and a managed system that takes no
        // overrides is refused with 9.
        assertEquals(6, setBusy("XY_CPU.Busy GT 50", "-CE", "Holidays"));
        assertTrue(m_err, m_err.contains("Calendar entry Holidays was not found"));

        assertEquals(9, run(SetOverride::jnimain, "", "-SN", "XY_CPU_Busy", "-MS", "legacy:XY",
                "-PR", "XY_CPU.Busy GT 50", "-FO"));
        assertTrue(m_err, m_err.contains("Managed system legacy:XY does not take overrides"));
    }
}
