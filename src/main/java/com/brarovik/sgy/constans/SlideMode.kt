/*
 * Names three slide modes, Single, Double and Changing, with no data attached.
 */
package com.brarovik.sgy.constans

enum class SlideMode {
    Single, Double, Changing;
}
