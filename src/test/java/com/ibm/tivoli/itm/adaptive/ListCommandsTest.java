/*
 * Checks the listing commands: the order and display names of a situation's attributes, which
 * situations take overrides, and the exit codes of refusals.
 */
package com.ibm.tivoli.itm.adaptive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ListCommandsTest extends PortalFixture
{
    @Test
    public void listSitAttributesShowsFormulaThenConditionAttributes() throws Exception
    {
        assertEquals(0, run(ListSitAttributes::jnimain, "", "-SN", "XY CPU Busy High"));
        // indexOf gives -1 for a missing line, which the 0 < busy check rejects. The order must be
        // the formula attributes Busy and Idle, then the key condition heading, then Instance.
        int busy = m_out.indexOf("Attribute name: XY_CPU.Busy");
        int idle = m_out.indexOf("Attribute name: XY_CPU.Idle");
        int conditions = m_out.indexOf("can be key conditions");
        int instance = m_out.indexOf("Attribute name: XY_CPU.Instance");
        assertTrue(m_out, 0 < busy && busy < idle && idle < conditions && conditions < instance);
        assertTrue(m_out, m_out.contains("Display name:   CPU Busy Percent"));
        assertTrue(m_out, m_out.contains("Display name:   CPU Instance"));
    }

    @Test
    public void listOverrideableSitsListsOnlyOverridableSituations() throws Exception
    {
        // The product code is given as xy. XY_CPU_Missing exists but takes no overrides, so it is
        // not listed.
        assertEquals(0, run(ListOverrideableSits::jnimain, "", "-PT", "xy"));
        assertTrue(m_out, m_out.contains("  XY CPU Busy High\n"));
        assertTrue(m_out, m_out.contains("  XY_CPU_Idle\n"));
        assertFalse(m_out, m_out.contains("XY_CPU_Missing"));
    }

    @Test
    public void situationsThatCannotBeListedAreRefused() throws Exception
    {
        assertEquals(6, run(ListSitAttributes::jnimain, "", "-SN", "XY_CPU_Missing"));
        assertTrue(m_err, m_err.contains("Situation XY_CPU_Missing does not take overrides"));

        assertEquals(6, run(ListSitAttributes::jnimain, "", "-SN", "XY_CPU_Nothing"));
        assertTrue(m_err, m_err.contains("Situation XY_CPU_Nothing was not found"));

        // -SN is required, so nothing is looked up without it
        assertEquals(99, run(ListSitAttributes::jnimain, ""));
        assertFalse(m_out, m_out.contains("Connecting"));

        // An unknown product gives 9, and the message names the product with a k before the code.
        assertEquals(9, run(ListOverrideableSits::jnimain, "", "-PT", "zz"));
        assertTrue(m_err, m_err.contains("Product kzz was not found"));
    }
}
