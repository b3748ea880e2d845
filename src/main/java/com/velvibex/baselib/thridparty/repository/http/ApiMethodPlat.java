/*
 * Holds the request paths that ApiClient appends to accountUrl; ApiClient reads configs and login
 * from the instance that InterfaceImpl returns.
 */
package com.velvibex.baselib.thridparty.repository.http;

public class ApiMethodPlat {

    private String configs;
    private String login;
    private String createOrder;



    /**
     * Paths are concatenated straight after the base URL with no separator added, so any slash has
     * to be part of the base URL or the path.
     */
    public ApiMethodPlat(String configs, String login, String createOrder) {
        this.configs = configs;
        this.login = login;
        this.createOrder = createOrder;
    }

    public String getConfigs() {
        return configs;
    }

    public void setConfigs(String configs) {
        this.configs = configs;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getCreateOrder() {
        return createOrder;
    }

    public void setCreateOrder(String createOrder) {
        this.createOrder = createOrder;
    }
}
