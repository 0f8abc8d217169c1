/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.rensanex.h.os06.business.sync.face;

public interface IFaceSyncView {


}
