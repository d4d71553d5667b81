/*
 * Names six app labels as plain constants with no extra properties.
 */
package com.prilalin.framework.enum_

enum class LabelEnum{
    family,
    enterprise,
    master,
    toc_master,
    geek,
    wanhelp_geek
}
