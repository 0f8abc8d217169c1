/*
 * Keeps a registry of named IAuthorityModule entries and sends authorize, cancel and check
 * requests either to the one entry matching a name or to every registered entry. register adds a
 * name only once, and unregister rebuilds the list without that name. Every method that touches
 * the list holds the class-level lock, so iteration never overlaps a registration change made
 * through this class. The bulk operations visit every module even after a failure and return true
 * only if none failed.
 */
package com.rensanex.general.authority;

import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.SharedPreferencesTool;

import java.util.ArrayList;
import java.util.List;

public class AuthorizationControler {
    
    private final String TAG = AuthorizationControler.class.getSimpleName();

    /**
     * Created on first use by getInstance; the private constructor leaves getInstance as the only
     * way to obtain an instance.
     */
    private static AuthorizationControler instance = null;
    
    /**
     * Kept in registration order; names are unique because register skips a name already present.
     */
    private List<AuthorityBean> authorityList = new ArrayList<AuthorityBean>();

    private AuthorizationControler() {
    }

    public static AuthorizationControler getInstance() {
        if(instance == null) {
            instance = new AuthorizationControler();
        }
        
        return instance;
    }
    
    /**
     * Returns the live checkAuthorization result of the first entry with that name, and false for
     * an unknown name; a null moduleName throws at equals once the list is non-empty.
     */
    public boolean checkAuthorityState(String moduleName) {
        synchronized (AuthorizationControler.class) {
            for(AuthorityBean temp : authorityList) {

                if(moduleName.equals(temp.getModuleName())) {
                    return temp.getModule().checkAuthorization();
                }
            }
        }
        
        return false;
    }
    
    /**
     * Keeps going after an unauthorized module so each one is checked and logged; an empty list
     * returns true.
     */
    public boolean checkAllAuthorityState() {
        boolean ret = true;
        
        synchronized (AuthorizationControler.class) {
            for(AuthorityBean temp : authorityList) {

                if(temp.getModule().checkAuthorization() == false) {
                    LogUtil.d(TAG, temp.getModuleName() + " unauthorized!");
                    ret = false;
                } else {
                    LogUtil.d(TAG, temp.getModuleName() + " authorized!");
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Calls doAuthorization on every entry in order; one failure makes the result false but does
     * not stop the loop, and an empty list returns true.
     */
    public boolean authorizeAll() {
        boolean ret = true;
        
        synchronized (AuthorizationControler.class) {
            for(AuthorityBean temp : authorityList) {

                if(temp.getModule().doAuthorization() == false) {
                    LogUtil.e(TAG, temp.getModuleName() + " authority fail");
                    ret = false;
                } else {
                    LogUtil.d(TAG, temp.getModuleName() + " authority success");
                }
            }
        }
        LogUtil.d(TAG, "authorizeAll done!");
        return ret;
    }
    
    /**
     * Same pattern as authorizeAll, calling cancelAuthorization on each entry.
     */
    public boolean cancelAuthorizeAll() {
        boolean ret = true;
        
        synchronized (AuthorizationControler.class) {
            for(AuthorityBean temp : authorityList) {

                if(temp.getModule().cancelAuthorization() == false) {
                    LogUtil.e(TAG, temp.getModuleName() + " cancel authority fail");
                    ret = false;
                } else {
                    LogUtil.d(TAG, temp.getModuleName() + " cancel authority success");
                }
            }
        }
        LogUtil.d(TAG, "cancel authorizeAll done!");
        return ret;
    }
    
    /**
     * Unlike checkAuthorityState this scans the whole list, but since names are unique at most one
     * module is called; an unknown name or a failed doAuthorization gives false.
     */
    public boolean authorize(String moduleName) {
        boolean ret = false;
        
        synchronized (AuthorizationControler.class) {
            for(AuthorityBean temp : authorityList) {

                if(moduleName.equals(temp.getModuleName())) {
                    if(temp.getModule().doAuthorization() == false) {
                        LogUtil.e(TAG, temp.getModuleName() + " authority fail");
                    } else {
                        LogUtil.d(TAG, temp.getModuleName() + " authority success");
                        ret = true;
                    }
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Same matching and result rules as authorize, using cancelAuthorization.
     */
    public boolean cancelAuthority(String moduleName) {
        boolean ret = false;
        
        synchronized (AuthorizationControler.class) {
            for(AuthorityBean temp : authorityList) {

                if(moduleName.equals(temp.getModuleName())) {
                    if(temp.getModule().cancelAuthorization() == false) {
                        LogUtil.e(TAG, temp.getModuleName() + " cancel authority fail");
                    } else {
                        LogUtil.d(TAG, temp.getModuleName() + " cancel authority success");
                        ret = true;
                    }
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Returns fresh beans holding only the name and a state read from SharedPreferencesTool under
     * that name with default false, not the module's live result; the module field of each copy
     * stays null.
     */
    public List<AuthorityBean> getAuthorityList(){
        synchronized (AuthorizationControler.class) {
            List<AuthorityBean> list = new ArrayList<AuthorityBean>();
            for(int i = 0; i < authorityList.size(); i++){
                AuthorityBean bean = new AuthorityBean();
                bean.setModuleName(authorityList.get(i).getModuleName());
                boolean ishava=SharedPreferencesTool.getBoolean(authorityList.get(i).getModuleName(), false);
                bean.setState(ishava);
                list.add(bean);
            }

            return list;
        }
    }
    
    /**
     * Returns true either way; a repeated name keeps the first module and ignores the new one.
     */
    public boolean register(String moduleName, IAuthorityModule module) {
        synchronized (AuthorizationControler.class) {
            for(AuthorityBean temp : authorityList) {

                if(moduleName.equals(temp.getModuleName())) {
                    return true;
                }
            }
            
            AuthorityBean bean = new AuthorityBean(moduleName, module);
            authorityList.add(bean);
        }
        
        return true;
    }
    
    /**
     * Copies every entry whose name differs into a new list and swaps it in; returns true even
     * when no entry matched.
     */
    public boolean unregister(String moduleName) {
        synchronized (AuthorizationControler.class) {
            List<AuthorityBean> tempList = new ArrayList<AuthorityBean>();
            
            for(AuthorityBean temp : authorityList) {

                if(!moduleName.equals(temp.getModuleName())) {
                    tempList.add(temp);
                }
            } 
            
            authorityList.clear();
            authorityList = tempList;
        }
        
        return true;
    }

}
