/*
 * Declares no members, so all behaviour comes from BaseTask.
 */
package com.app.basic.vod.parser;

import com.lib.request.BaseTask;

public class EmptyTask extends BaseTask {}
