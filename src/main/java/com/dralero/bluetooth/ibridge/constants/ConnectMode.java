/*
 * listen only proceeds when the manager's mode is SERVER; the manager starts in CLIENT.
 */
package com.dralero.bluetooth.ibridge.constants;

/**
 * 连接模式：本机作为客户端主动连接，或作为服务端等待连接
 */
public enum ConnectMode {
    CLIENT, SERVER
}
