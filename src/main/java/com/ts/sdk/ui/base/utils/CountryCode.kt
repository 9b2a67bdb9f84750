/*
 * Loads the country list from a bundled raw XML resource. parseFromRaw opens the resource and
 * hands the stream to parseFromXml. parseFromXml reads the name, name_code and phone_code
 * attributes of each country element into a CountryCode. Its icon is a flag emoji built from the
 * two-letter code.
 */
package com.ts.sdk.ui.base.utils

import android.content.Context
import com.ts.sdk.ui.R
import java.io.InputStream
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.w3c.dom.Node

internal data class CountryCode(
    val name: String,
    val nameCode: String,
    val phoneCode: String,
    val icon: String) {

    companion object {
        const val COUNTRY_NAME = "name"
        const val NAME_CODE = "name_code"
        const val PHONE_CODE = "phone_code"

        fun parseFromRaw(context: Context): List<CountryCode> {
            val inputStream = context.resources.openRawResource(R.raw.ts_country_phones)
            return parseFromXml(inputStream)
        }

        private fun parseFromXml(inputStream: InputStream): List<CountryCode> {
            val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream)

            doc.documentElement.normalize()

            val nodeList = doc.getElementsByTagName("country")
            val parsedData = mutableListOf<CountryCode>()

            for (i in 0 until nodeList.length) {
                val node = nodeList.item(i)
                if (node.nodeType == Node.ELEMENT_NODE) {
                    val countryElement = node as Element
                    val name = countryElement.getAttribute(COUNTRY_NAME)
                    val nameCode = countryElement.getAttribute(NAME_CODE)
                    val phoneCode = countryElement.getAttribute(PHONE_CODE)

                    // Locale stores the country in upper case, so a lowercase name_code still maps
                    // onto the letters A–Z below.
                    val locale = Locale("", nameCode)
                    val flagEmoji = locale.getFlagEmoji()

                    val countryCode = CountryCode(name, nameCode, phoneCode, flagEmoji)
                    parsedData.add(countryCode)
                }
            }

            return parsedData
        }

        // Maps each letter of the country code to its regional indicator symbol
        fun Locale.getFlagEmoji(): String {
            val countryCode = this.country
            // Shifts the letter from 'A' (0x41) onto regional indicator letter A (0x1F1E6): for
            // "US", 'U' is 0x55, giving 0x1F1E6 + 0x14 = 0x1F1FA. Only the first two code points
            // are read, so the code needs at least two letters A–Z.
            val firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6
            val secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6

            // These code points lie above 0xFFFF, so toChars yields a surrogate pair, and two such
            // symbols side by side render as one flag.
            val firstLetterEmoji = String(Character.toChars(firstLetter))
            val secondLetterEmoji = String(Character.toChars(secondLetter))
            return firstLetterEmoji + secondLetterEmoji
        }
    }
}
