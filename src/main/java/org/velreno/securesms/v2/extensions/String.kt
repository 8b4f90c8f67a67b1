/*
 * Shortens a space-separated name to about twenty characters.
 */
package org.velreno.securesms.v2.extensions

fun String.convertShortForm() : String {
    val splitString = this.split(" ")
    if (this.length <= 20){
        return this
    }else if (splitString[0].length < 10 && splitString.size > 1){
        // "Maria Konstantinopolitan Smith" has 5+18=23 in its first two words, so it becomes "M.
        // Konstantinopolitan".
        if ((splitString[0].length + splitString[1].length) <= 20){
            return splitString[0] + " "+ splitString[1]
        }
        return splitString[0].substring(0,1) + ". " + splitString[1]
    }else {
        return splitString[0]
    }

}
