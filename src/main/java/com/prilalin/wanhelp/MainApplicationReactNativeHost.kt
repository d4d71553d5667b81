/*
 * Builds the React Native host for MainApplication. The package list starts from the autolinked
 * packages and appends manually registered ones in a fixed order, then edition-specific lists, an
 * optional speech package and real-name packages. Debug builds enable developer support, and the
 * JS bundle's entry module is "index". The New Architecture and Hermes flags come straight from
 * BuildConfig.
 */
package com.prilalin.wanhelp

import com.facebook.react.PackageList
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.tencent.qcloud.rntimpush.TencentCloudPushPackage
import com.prilalin.wanhelp.rn_packages.agreementwebview.AgreementWebViewPackage
import com.prilalin.wanhelp.rn_packages.amap.AMapPackage
import com.prilalin.wanhelp.rn_packages.analytics.AnalyticsPackage
import com.prilalin.wanhelp.rn_packages.appruntime.AppRuntimePackage
import com.prilalin.wanhelp.rn_packages.mediapicker.EditionMediaPickerPackages
import com.prilalin.wanhelp.rn_packages.mobShare.MobSharePackage
import com.prilalin.wanhelp.rn_packages.payment.PaymentPackage
import com.prilalin.wanhelp.rn_packages.realname.EditionRealNamePackages
import com.prilalin.wanhelp.rn_packages.splash.SplashScreenPackage
import com.prilalin.wanhelp.rn_packages.text3d.CustomTextViewPackage
import com.prilalin.wanhelp.rn_packages.toastsss.CustomToastPackage
import com.prilalin.wanhelp.rn_packages.yidun.YidunPackage

class MainApplicationReactNativeHost(private val mainApplication: MainApplication) :
    DefaultReactNativeHost(mainApplication) {

  override fun getPackages(): List<ReactPackage> {
    // Packages that cannot be autolinked yet are added manually here
    return PackageList(this).packages.apply {
      // Manual packages follow the autolinked ones in this exact order, and a package already
      // present in the list is not filtered out.
      add(SplashScreenPackage())
      add(CustomToastPackage())
      add(CustomTextViewPackage())
      add(MobSharePackage())
      add(TencentCloudPushPackage())
      add(AMapPackage())
      add(AppRuntimePackage())
      add(YidunPackage())
      add(PaymentPackage())
      add(AnalyticsPackage())
      add(AgreementWebViewPackage())
      addAll(EditionMediaPickerPackages.createEditionPackages())
      // Added only when MainApplication can create it; otherwise nothing is inserted between the
      // two edition lists.
      mainApplication.createTencentAsrPackageOrNull()?.let(::add)
      addAll(EditionRealNamePackages.createEditionPackages())
    }
  }

  override fun getJSMainModuleName(): String = "index"

  override fun getUseDeveloperSupport(): Boolean = BuildConfig.DEBUG

  override val isNewArchEnabled: Boolean = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED
  override val isHermesEnabled: Boolean = BuildConfig.IS_HERMES_ENABLED
}
