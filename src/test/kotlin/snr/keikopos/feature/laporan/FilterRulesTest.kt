/*
 * Checks the period presets against fixed dates: every label's range on one day, the edges of
 * months, years and a leap February, and weeks that run Monday to Sunday. It also checks which
 * FilterConfig flags count as an additional filter.
 */
package snr.keikopos.feature.laporan

import kotlinx.datetime.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import snr.keikopos.util.DateRange
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

class FilterRulesTest {
    private fun d(text: String) = LocalDate.parse(text)

    @Test
    fun eachPeriodLabelGivesItsRange() {
        // 2026-12-16 is a Wednesday, so Minggu Ini runs from Monday the 14th to Sunday the 20th.
        val today = d("2026-12-16")
        val expected = mapOf(
            "Current Date" to ("2026-12-16" to "2026-12-16"),
            "Hari Ini" to ("2026-12-16" to "2026-12-16"),
            "Kemarin" to ("2026-12-15" to "2026-12-15"),
            "Minggu Ini" to ("2026-12-14" to "2026-12-20"),
            "Bulan Ini" to ("2026-12-01" to "2026-12-31"),
            "Bulan Lalu" to ("2026-11-01" to "2026-11-30"),
            "MTD" to ("2026-12-01" to "2026-12-16"),
            "YTD" to ("2026-01-01" to "2026-12-16")
        )
        for ((label, range) in expected) {
            // The label is the assertion message, so a failure names the preset that gave the
            // wrong range.
            assertEquals(label, d(range.first) to d(range.second), PeriodPresets.getRegularPeriodDates(label, today))
        }
        assertNull(PeriodPresets.getPeriodDates("Custom Range", today))
        assertNull(PeriodPresets.getRegularPeriodDates("Custom", today))
        // resolveDateRange widens the day range to text timestamps, from 00:00:00 on the first day
        // to 23:59:59 on the last.
        assertEquals(DateRange("2026-11-01 00:00:00", "2026-11-30 23:59:59"), resolveDateRange(mapLabelToDateFilter("Bulan Lalu"), today))
    }

    @Test
    fun periodsCrossMonthAndYearBoundaries() {
        // On January 1st, Kemarin falls in the previous year.
        assertEquals(d("2025-12-31") to d("2025-12-31"), PeriodPresets.getRegularPeriodDates("Kemarin", d("2026-01-01")))
        assertEquals(d("2025-12-01") to d("2025-12-31"), PeriodPresets.getRegularPeriodDates("Bulan Lalu", d("2026-01-31")))
        // 2028 is a leap year, so Bulan Ini ends on February 29th.
        assertEquals(d("2028-02-01") to d("2028-02-29"), PeriodPresets.getRegularPeriodDates("Bulan Ini", d("2028-02-10")))
    }

    @Test
    fun weekRunsFromMondayToSunday() {
        val week = d("2026-12-14") to d("2026-12-20")
        // Asking on the Monday and on the Sunday gives the same week, so both end days belong to
        // it.
        assertEquals(week, PeriodPresets.getRegularPeriodDates("Minggu Ini", d("2026-12-14")))
        assertEquals(week, PeriodPresets.getRegularPeriodDates("Minggu Ini", d("2026-12-20")))
    }

    @Test
    fun periodAkunAndCompareModeAreNoAdditionalFilter() {
        // Period, akun and compare mode together leave hasAnyAdditionalFilter false, while the
        // mutasi filter alone makes it true.
        assertFalse(FilterConfig(showPeriode = true, showAkun = true, showCompareMode = true).hasAnyAdditionalFilter)
        assertTrue(FilterConfig(showPeriode = true, showMutasiFilter = true).hasAnyAdditionalFilter)
    }
}
