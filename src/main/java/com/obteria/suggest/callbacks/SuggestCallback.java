/*
 * Interface for receiving a list of suggestions with an online flag through success, or an error
 * message through error.
 */
package com.obteria.suggest.callbacks;

import com.obteria.suggest.model.SuggestItem;

import java.util.List;

public interface SuggestCallback {
    void success(List<SuggestItem> suggests, Boolean online);

    void error(String error);
}
