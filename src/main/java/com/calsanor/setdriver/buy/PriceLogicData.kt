/*
 * Turns the configured delivery prices into the options shown in the delivery list. Each non-null
 * price becomes an `AdapterItem` with a fixed id, a title that ends in the price in BYN and, for
 * three kinds, weekday abbreviations built from its day flags. `list` is rebuilt on every read
 * from the current hour and `PurchaseAdditionalManager.today`.
 */
package com.calsanor.setdriver.buy

import java.util.Calendar

class PriceLogicData(
        val deliveryToday: Double? = null,
        val daysDeliveryToday: Array<Boolean> = arrayOf(),
        val deliveryTomorrow: Double? = null,
        val daysDeliveryTomorrow: Array<Boolean> = arrayOf(),
        val delivery: Double? = null,
        val deliveryFast: Double? = null,
        val daysDeliveryFast: Array<Boolean> = arrayOf(),
) {

    val list: List<AdapterItem>
        get() {
            val result = mutableListOf<AdapterItem>()

            if (deliveryToday != null) {
                // From 15:00 on (hour above 14) the search starts one day later, so at 15:00
                // today-delivery looks from tomorrow and tomorrow-delivery from the day after.
                result.add(AdapterItem(PurchaseAdditionalManager.ID_DE_TODAY, "Быстрая доставка по Минску (${getNextAvailable(daysDeliveryToday, if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 14) 1 else 0)}) - ${deliveryToday} BYN", convert(daysDeliveryToday)))
            }

            if (deliveryTomorrow != null) {
                result.add(AdapterItem(PurchaseAdditionalManager.ID_DE_TOMORROW, "Обычная доставка по Минску (${getNextAvailable(daysDeliveryTomorrow, if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 14) 2 else 1)}) - ${deliveryTomorrow} BYN", convert(daysDeliveryTomorrow)))
            }

            if (delivery != null) {
                // This option has no day list, so its row shows no description.
                result.add(AdapterItem(PurchaseAdditionalManager.ID_DE, "Доставка 2-4 дня - ${delivery} BYN", null))
            }

            if (deliveryFast != null) {
                result.add(AdapterItem(PurchaseAdditionalManager.ID_DE_FAST, "Срочная доставка - ${deliveryFast} BYN", convert(daysDeliveryFast)))
            }

            return result
        }


    /**
     * days is indexed 0 = Monday through 6 = Sunday. The search starts at today + delta, wrapped
     * into the week, and steps forward, wrapping past 6 back to 0. For example, today 5 with
     * delta 2 starts at 0 and returns Monday if that day is set. With no day set it returns the
     * starting day.
     */
    fun getNextAvailable(days: Array<Boolean>, delta: Int): String {

        var current = (PurchaseAdditionalManager.today + delta) % 7

        // getOrNull treats indices past a shorter array as unset, so arrays of fewer than seven
        // entries do not throw.
        while (days.contains(true) && days.getOrNull(current) != true) {
            current += 1

            if (current > 6) {
                current = 0
            }
        }

        return convertToFullDay(current)
    }

    private fun convert(days: Array<Boolean>): String? {
        // An empty array gives null, which hides the description. An array with no true entry
        // gives an empty string instead.
        return if (days.isEmpty()) {
            null
        } else {
            days.mapIndexed { index, item ->
                if (item) convertToDay(index) else null
            }.filterNotNull().joinToString(", ")
        }
    }

    /**
     * Any index outside 0..5 maps to Sunday.
     */
    private fun convertToDay(index: Int): String {
        return when (index) {
            0 -> "Пн"
            1 -> "Вт"
            2 -> "Ср"
            3 -> "Чт"
            4 -> "Пт"
            5 -> "Сб"
            else -> "Вс"
        }
    }

    private fun convertToFullDay(index: Int): String {
        return when (index) {
            0 -> "Понедельник"
            1 -> "Вторник"
            2 -> "Среда"
            3 -> "Четверг"
            4 -> "Пятница"
            5 -> "Суббота"
            else -> "Воскресенье"
        }
    }

    /**
     * `id` is what DeliveryAdapter compares with its selection, and a null `description` hides the
     * row's sub-line.
     */
    class AdapterItem(val id: Int, val title: String, val description: String?)

}
