/*
 * Color schemes branding can pick; Gson matches them by constant name.
 */
package com.ts.sharedui.provision

enum class TSColorScheme {
    TransmitColors,
    Indigo_Green,
    Purple_Red,
    Teal_Lime,
    Orange_Blue,
    Black_Blue,
    Green_Teal,
    Red_Yellow,
    Brown_Gray
}
