/*
 * Checks the baseline commands against a state whose history is cut to the seven rows in ROWS.
 * Most tests go through suggest, whose -MS and key condition keep only the host1:XY _Total rows,
 * so the values that count are 10, 20, 20, 40 and 60. The tests check the suggested or accepted
 * values, the overrides that get written and the refusals.
 */
package com.ibm.tivoli.itm.adaptive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class BaselineCommandsTest extends PortalFixture
{
    /** CPU busy of host1:XY: 10, 20 on Saturday 5 December; 20, 40, 60 on Monday 7 December */
    private static final String ROWS =
          "<row table='XY_CPU' node='host1:XY' time='1261205103000' INSTANCE='_Total' BUSY='100' IDLE='90'/>"
        + "<row table='XY_CPU' node='host1:XY' time='1261205113000' INSTANCE='_Total' BUSY='200' IDLE='80'/>"
        + "<row table='XY_CPU' node='host1:XY' time='1261207103000' INSTANCE='_Total' BUSY='200' IDLE='80'/>"
        + "<row table='XY_CPU' node='host1:XY' time='1261207113000' INSTANCE='_Total' BUSY='400' IDLE='60'/>"
        + "<row table='XY_CPU' node='host1:XY' time='1261207123000' INSTANCE='_Total' BUSY='600' IDLE='40'/>"
        + "<row table='XY_CPU' node='host1:XY' time='1261207123000' INSTANCE='0' BUSY='990' IDLE='1'/>"
        + "<row table='XY_CPU' node='host2:XY' time='1261207123000' INSTANCE='_Total' BUSY='970' IDLE='3'/>";

    @Before
    public void useFewRows() throws Exception
    {
        // Every row element of the sample state is removed and ROWS is put in before the closing
        // portal tag. m_state is set again so that stateText reads this file.
        m_state = usingState("few-rows.xml", sampleState().replaceAll("\\s*<row [^>]*/>", "")
                .replace("</portal>", ROWS + "</portal>"));
    }

    private int suggest(String... more) throws Exception
    {
        String[] args = new String[] { "-SN", "XY_CPU_Busy", "-MS", "host1:XY", "-PR", "XY_CPU.Busy GT 90",
                "-CO", "XY_CPU.Instance EQ _Total" };
        return run(SuggestBaseline::jnimain, "", concat(args, more));
    }

    @Test
    public void suggestBaselinePerCalendarEntryWritesAFileSetOverrideTakes() throws Exception
    {
        File file = new File(m_folder.getRoot(), "suggested.xml");
        // With MAX per entry, Weekend gives 20 from its values 10 and 20, and WorkHours gives 60
        // from 20, 40 and 60.
        assertEquals(0, suggest("-CE", "Weekend", "WorkHours", "-FN", "MAX", "-XF", file.getPath()));
        assertTrue(m_out, m_out.contains("Suggested baseline for calendar entry \"Weekend\": 20\n"));
        assertTrue(m_out, m_out.contains("Suggested baseline for calendar entry \"WorkHours\": 60\n"));

        // The -XF file that the suggestion wrote is read back here as an override file.
        assertEquals(0, run(SetOverride::jnimain, "", "-XF", file.getPath(), "-FO"));
        assertEquals(0, run(ListOverrides::jnimain, "", "-SN", "XY_CPU_Busy", "-MS", "host1:XY"));
        assertTrue(m_out, m_out.contains("Calendar entry: WorkHours\n  Predicate:      CPU Busy Percent GT 60 \n"
                + "  Key condition:  CPU Instance EQ _Total"));
    }

    @Test
    public void acceptBaselineSavesTheBaselineOfTheTimeSpan() throws Exception
    {
        // AVG is taken over the three values in the -SD to -ED span: (20 + 40 + 60) / 3 = 40.
        assertEquals(0, run(AcceptBaseline::jnimain, "", "-SN", "XY_CPU_Busy", "-MS", "host1:XY",
                "-PR", "XY_CPU.Busy GT 90", "-CO", "XY_CPU.Instance EQ _Total", "-FN", "AVG",
                "-SD", "1261207000000", "-ED", "1261207235959999"));
        assertTrue(m_out, m_out.contains("from 3 values") && m_out.contains("The default override 40 was set"));

        assertEquals(0, run(ListOverrides::jnimain, "", "-SN", "XY_CPU_Busy", "-MS", "host1:XY"));
        assertTrue(m_out, m_out.contains("Predicate:      CPU Busy Percent GT 40 "));
    }

    @Test
    public void statisticalFunctions() throws Exception
    {
        // MODE is 20, the only value seen twice. The other expected values agree with mean 30 plus
        // the sample standard deviation 20 for AVG+1, 10 less ten percent for MIN-10, and 60 plus
        // ten percent for MAX+10.
        String[][] expected = { { "MODE", "20" }, { "PERCENT_80", "40" }, { "AVG+1", "50" },
                { "MIN-10", "9" }, { "MAX+10", "66" } };
        for (String[] function : expected) {
            assertEquals(function[0], 0, suggest("-FN", function[0]));
            assertTrue(function[0] + ": " + m_out, m_out.contains("Suggested default baseline: " + function[1] + "\n"));
        }
    }

    @Test
    public void calendarEntryWithoutRowsIsSkippedAndAloneFails() throws Exception
    {
        // NewYear has no rows, so it is skipped while Weekend still gives a value and the run
        // succeeds; named alone, NewYear makes the command fail with 6.
        assertEquals(0, suggest("-CE", "NewYear", "Weekend", "-FN", "MIN"));
        assertTrue(m_out, m_out.contains("No historical data matches the times of calendar entry \"NewYear\""));
        assertTrue(m_out, m_out.contains("\"Weekend\": 10\n"));

        assertEquals(6, suggest("-CE", "NewYear"));
        assertTrue(m_err, m_err.contains("No historical data was found"));
    }

    @Test
    public void badFunctionOrTimestampIsRefused() throws Exception
    {
        assertEquals(6, suggest("-FN", "MEDIAN"));
        assertTrue(m_err, m_err.contains("The statistical function is not valid"));

        // A nine-digit -SD value is refused with 6, as the unknown function MEDIAN is.
        assertEquals(6, suggest("-SD", "126120710"));
        assertTrue(m_err, m_err.contains("The timestamp 126120710 is not valid"));
    }
}
