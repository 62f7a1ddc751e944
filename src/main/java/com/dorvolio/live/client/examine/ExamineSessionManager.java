/*
 * Client feature whose listeners receive examine session events; it declares no methods of its
 * own.
 */
package com.dorvolio.live.client.examine;

import com.dorvolio.live.client.ClientFeature;

public interface ExamineSessionManager extends ClientFeature<ExamineSessionListener> {
}
