package com.dorvevik.assist.query.editors;

/**
 * Tracks any context-specific information that might need to be tracked
 * for proper auto completion. For example, tracks if completion should
 * occur for operators, attributes, etc.
 */
class SuggestionTracker {
    
    /**
     * Starts at 0, which is SUGGEST_OPERATORS_AND_ATTRIBUTES. Only PqlContentAssistProcessor's
     * constants have meaning here.
     */
    private int mSuggestionType = 0;
    
    /**
     * Provides the current suggestion type.
     * 
     * @return An integer representing the current suggestion type.
     */
    public int getSuggestionType() {
        return mSuggestionType;
    }
    
    
    /**
     * Sets the current suggestion type.
     * 
     * @param suggestionType The suggestion type to set.
     */
    public void setSuggestionType(int suggestionType) {
        // No range check. An unknown value makes computeCompletionProposals return null.
        this.mSuggestionType = suggestionType;
    }
}
