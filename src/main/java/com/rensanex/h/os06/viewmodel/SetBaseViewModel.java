/*
 * Adds nothing to BaseViewModel and exposes its dialog and navigation events unchanged.
 */
package com.rensanex.h.os06.viewmodel;

public class SetBaseViewModel extends BaseViewModel {
}
