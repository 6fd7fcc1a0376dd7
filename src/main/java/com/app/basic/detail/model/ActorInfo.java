/*
 * Holds one cast or crew member of a program, with names, role type and images, as plain public
 * fields.
 */
package com.app.basic.detail.model;

/**
 * 演职员信息
 */
public class ActorInfo {
    public String personSid;
    public String personName;
    public String roleName;
    public String headImg;
    public String roleImg;
    public int roleType;//1 导演
    public String squareImg;
}
