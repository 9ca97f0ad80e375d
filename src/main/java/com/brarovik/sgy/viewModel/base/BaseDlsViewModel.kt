/*
 * Open subclass of BleStateViewModel that declares no members of its own.
 */
package com.brarovik.sgy.viewModel.base

open class BaseDlsViewModel : BleStateViewModel() {

}
