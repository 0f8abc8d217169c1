package com.rensanex.h.os06.business.mcu.bean;

/**
 * description:fill light state
 */

public class FillLightBean extends BaseMcuModuleBean {


}
