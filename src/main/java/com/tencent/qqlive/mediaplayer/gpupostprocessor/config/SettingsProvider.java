/*
 * Gives renderers and filters one shared way to read the current FilterSettings when they need
 * them.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.config;

public interface SettingsProvider
{
  FilterSettings getSettings();
}
