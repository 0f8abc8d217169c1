/*
 * Declares a subtype of BaseResultBean that adds no fields or methods of its own.
 */
package com.rensanex.h.os06.business.cloud.server.bean;

public class ConnectStateBean extends BaseResultBean {
}
