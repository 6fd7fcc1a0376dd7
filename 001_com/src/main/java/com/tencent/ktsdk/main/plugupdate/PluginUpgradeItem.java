package com.tencent.ktsdk.main.plugupdate;

public class PluginUpgradeItem {
}
