package snr.keikopos.util

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.plus

enum class DateFilter { TODAY, YESTERDAY, THIS_WEEK, THIS_MONTH, LAST_MONTH, MONTH_TO_DATE, YEAR_TO_DATE, CUSTOM }

/** A date range as text: from at the start of its first day, to at the end of its last. */
data class DateRange(val from: String, val to: String)

/** The report filter's period labels; any other label is a custom range. */
fun mapLabelToDateFilter(label: String): DateFilter = when (label) {
    "Current Date", "Hari Ini" -> DateFilter.TODAY
    "Kemarin" -> DateFilter.YESTERDAY
    "Minggu Ini" -> DateFilter.THIS_WEEK
    "Bulan Ini" -> DateFilter.THIS_MONTH
    "Bulan Lalu" -> DateFilter.LAST_MONTH
    "MTD" -> DateFilter.MONTH_TO_DATE
    "YTD" -> DateFilter.YEAR_TO_DATE
    else -> DateFilter.CUSTOM
}

/** The first and last day of [filter] seen from [today]; null for a custom range. */
fun periodDates(filter: DateFilter, today: LocalDate): Pair<LocalDate, LocalDate>? {
    val firstOfMonth = LocalDate(today.year, today.month, 1)
    return when (filter) {
        DateFilter.TODAY -> today to today
        DateFilter.YESTERDAY -> today.minus(DatePeriod(days = 1)).let { it to it }
        DateFilter.THIS_WEEK -> today.minus(DatePeriod(days = today.dayOfWeek.ordinal - DayOfWeek.MONDAY.ordinal))
            .let { it to it.plus(DatePeriod(days = 6)) }
        DateFilter.THIS_MONTH -> firstOfMonth to firstOfMonth.plus(DatePeriod(months = 1)).minus(DatePeriod(days = 1))
        DateFilter.LAST_MONTH -> firstOfMonth.minus(DatePeriod(months = 1)) to firstOfMonth.minus(DatePeriod(days = 1))
        DateFilter.MONTH_TO_DATE -> firstOfMonth to today
        DateFilter.YEAR_TO_DATE -> LocalDate(today.year, 1, 1) to today
        DateFilter.CUSTOM -> null
    }
}

/** The range of [filter]; a custom range, which has no dates of its own, starts as today. */
fun resolveDateRange(filter: DateFilter, today: LocalDate): DateRange {
    val (start, end) = periodDates(filter, today) ?: (today to today)
    return DateRange("$start 00:00:00", "$end 23:59:59")
}
