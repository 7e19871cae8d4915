/*
 * Checks bulk calendar export and import through runCalendar. The file helper writes an import
 * file in UTF-8 and entry builds one CRON entry for it, while exports are read back as UTF-16. The
 * tests cover a round trip through an emptied state, unknown names, bad or rewritten cron data,
 * replacement by name, a taken ID and a file that breaks the schema.
 */
package com.ibm.tivoli.itm.adaptive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Test;

public class CalendarCommandsTest extends PortalFixture
{
    private File file(String name, String content) throws Exception
    {
        File file = new File(m_folder.getRoot(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String entry(String id, String name, String cron)
    {
        return "<CalendarEntry><ID>" + id + "</ID><NAME>" + name + "</NAME><DESC>d</DESC><INFO/><TYPE>CRON</TYPE>"
               + "<CRONDATA>" + cron + "</CRONDATA></CalendarEntry>";
    }

    @Test
    public void exportThenImportIntoAnotherStateGivesEqualEntries() throws Exception
    {
        File first = new File(m_folder.getRoot(), "first.xml");
        assertEquals(0, runCalendar(bulkExportCalendar::jnimain, "-FN::" + first, "-FA"));
        assertTrue(m_out, m_out.contains("All calendar entries were exported"));

        // The state is rewritten without its calendar elements, so the import has to recreate
        // every entry exported from the first state.
        m_state = usingState("empty.xml", sampleState().replaceAll("\\s*<calendar [^>]*/>", ""));
        assertEquals(0, runCalendar(bulkImportCalendar::jnimain, "-FN::" + first, "-FA"));
        assertTrue(m_out, m_out.contains("All calendar entries were imported"));

        File second = new File(m_folder.getRoot(), "second.xml");
        assertEquals(0, runCalendar(bulkExportCalendar::jnimain, "-FN::" + second, "-FA"));
        String exported = new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_16);
        assertTrue(exported, exported.contains("<NAME>NewYear</NAME>"));
        // Exporting the reimported entries must give exactly the same text, so the round trip
        // loses and reorders nothing.
        assertEquals(exported, new String(Files.readAllBytes(second.toPath()), StandardCharsets.UTF_16));
    }

    @Test
    public void exportOfSomeUnknownNamesWritesTheKnownOnes() throws Exception
    {
        File file = new File(m_folder.getRoot(), "calendar.xml");
        // Weekend is known and Holidays is not. The run still succeeds, writes only Weekend and
        // reports Holidays, and Nights, which was not named, is left out.
        assertEquals(0, runCalendar(bulkExportCalendar::jnimain, "-FN::" + file, "-CN::Weekend,Holidays", "-FA"));
        assertTrue(m_out, m_out.contains("were not found and were not exported: Holidays"));
        String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_16);
        assertTrue(written, written.contains("<NAME>Weekend</NAME>"));
        assertFalse(written, written.contains("<NAME>Nights</NAME>"));

        // When no named entry is found there is nothing to export, and the command fails with 6.
        assertEquals(6, runCalendar(bulkExportCalendar::jnimain, "-FN::" + file, "-CN::Holidays", "-FA"));
        assertTrue(m_err, m_err.contains("None of the named calendar entries was found"));
    }

    @Test
    public void entriesWithBadCronAreLeftOutAndTheOthersImported() throws Exception
    {
        // Lunch and Days use day names, and Bad has hour 25, beyond the 0 to 23 range of the hour
        // field.
        File file = file("calendar.xml", "<Calendar>" + entry("Lunch_ID", "Lunch", "0-59 12 * * sun")
                + entry("Days_ID", "Days", "0 9 * * mon-fri") + entry("Bad_ID", "Bad", "* 25 * * *") + "</Calendar>");
        assertEquals(0, runCalendar(bulkImportCalendar::jnimain, "-FN::" + file, "-FA"));
        assertTrue(m_err, m_err.contains("have cron data that is not valid"));
        // Day names are stored as numbers, sun as 0 and mon-fri as 1-5, and Bad is refused without
        // stopping the import.
        assertTrue(stateText(), stateText().contains("data=\"0-59 12 * * 0\""));
        assertTrue(stateText(), stateText().contains("data=\"0 9 * * 1-5\""));
        assertFalse(stateText(), stateText().contains("name=\"Bad\""));
    }

    @Test
    public void importReplacesAnEntryOfTheSameNameAndRenumbersATakenId() throws Exception
    {
        // Weekend already exists under another ID, and the Late Shift entry brings the ID that
        // Nights has in the sample state.
        File file = file("calendar.xml", "<Calendar>" + entry("Other_ID", "Weekend", "* * * * 6")
                + entry("Nights_________7E9A1C3B5D7F9062", "Late Shift", "* 22-23 * * *") + "</Calendar>");
        assertEquals(0, runCalendar(bulkImportCalendar::jnimain, "-FN::" + file, "-FA"));

        String state = stateText();
        // Weekend takes the new cron data but keeps its old ID, and Nights keeps its ID. Late
        // Shift gets a new ID: its name with underscores for the space and padding, then sixteen
        // hex digits.
        assertTrue(state, state.contains("data=\"* * * * 6\" description=\"d\" id=\"Weekend________5A7C9E1B3D5F7081\""));
        assertTrue(state, state.contains("id=\"Nights_________7E9A1C3B5D7F9062\" info=\"\" name=\"Nights\""));
        assertTrue(state, Pattern.compile("id=\"Late_Shift_____[0-9A-F]{16}\" info=\"\" lastUserUpdate=\"sysadmin\" name=\"Late Shift\"")
                .matcher(state).find());
    }

    @Test
    public void importOfAFileThatBreaksTheSchemaIsRefusedAndTheNextImportStartsAfresh() throws Exception
    {
        File good = file("good.xml", "<Calendar>" + entry("Lunch_ID", "Lunch", "0 12 * * *") + "</Calendar>");
        assertEquals(0, runCalendar(bulkImportCalendar::jnimain, "-FN::" + good, "-FA"));
        // This entry has only a NAME, and the import of this file fails with 6.
        File file = file("calendar.xml", "<Calendar><CalendarEntry><NAME>x</NAME></CalendarEntry></Calendar>");
        assertEquals(6, runCalendar(bulkImportCalendar::jnimain, "-FN::" + file, "-FA"));
        assertTrue(m_err, m_err.contains("is not a valid calendar file"));
        // in the same process, the next import has its own return code and reads the entries anew
        assertEquals(0, runCalendar(bulkImportCalendar::jnimain, "-FN::" + good, "-FA"));
    }
}
