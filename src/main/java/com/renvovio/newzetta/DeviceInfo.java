/*
 * Keeps one saved camera's login details together with its live connection. The uid, name, account
 * and password come from the constructor, while quadPosition, id and the Client are filled in
 * later through setters. The same object therefore carries both stored settings and runtime state.
 */
package com.renvovio.newzetta;

/**
 * 保存的摄像头信息及其连接
 */
public class DeviceInfo {
    private String uid;
    private String name;
    private String account;
    private String password;
    /**
     * Stays -1 unless the six-argument constructor or setQuadPosition sets it.
     */
    private int quadPosition = -1;
    private int id;
    /**
     * Null until setClient is called, so callers must check it before use.
     */
    private Client client;

    public DeviceInfo(String uid, String name, String account, String password) {
        this.uid = uid;
        this.name = name;
        this.account = account;
        this.password = password;
    }

    public DeviceInfo(String uid, String name, String account, String password, int quadPosition, int id) {
        this(uid, name, account, password);
        this.quadPosition = quadPosition;
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Account has no setter, so it keeps its constructed value.
     */
    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getQuadPosition() {
        return quadPosition;
    }

    public void setQuadPosition(int quadPosition) {
        this.quadPosition = quadPosition;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
