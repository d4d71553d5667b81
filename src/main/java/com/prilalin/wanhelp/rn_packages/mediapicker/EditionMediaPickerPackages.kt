/*
 * Builds this edition's React Native package list, holding one new MediaPickerPackage per call.
 */
package com.prilalin.wanhelp.rn_packages.mediapicker

import com.facebook.react.ReactPackage

object EditionMediaPickerPackages {
  fun createEditionPackages(): List<ReactPackage> {
    return listOf(MediaPickerPackage())
  }
}
