package com.ixnotor.semsources.sources.windowseventlog;

/**
 * LogHandler.connect accepts only UNKNOWN or STOPPED. CONNECTING lasts until the first posted
 * event sets PROCESSING.
 */
public enum LogHandlerState
{
  /**
   * Log handler is in an unknown state.
   */
  LOG_HANDLER_STATE_UNKNOWN,
  /**
   * Connecting state is for initial connection
   */
  LOG_HANDLER_STATE_CONNECTING,
  /**
   * Reconnecting is after an exception.
   */
  LOG_HANDLER_STATE_RECONNECTING,
  /**
   * Processing is after successful connection to process event logs as usual (with callbacks into sink).
   */
  LOG_HANDLER_STATE_PROCESSING,
  /**
   * Stopped is after the log handler was stopped or failed to connect.
   */
  LOG_HANDLER_STATE_STOPPED

}
