/*
 * Pairs a module name with the IAuthorityModule that authorizes it, plus a boolean state;
 * registration fills name and module, while the list copies handed out by the controller carry
 * only the name and a stored state.
 */
package com.rensanex.general.authority;

public class AuthorityBean {
    
    private String moduleName;
    
    private IAuthorityModule module;
    
    /**
     * Left false unless set; getAuthorityList fills it from stored preferences rather than from
     * the module.
     */
    private boolean state;

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public AuthorityBean(String moduleName, IAuthorityModule module) {
        this.moduleName = moduleName;
        this.module = module;
    }

    public AuthorityBean() {

    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public IAuthorityModule getModule() {
        return module;
    }

    public void setModule(IAuthorityModule module) {
        this.module = module;
    }
}
