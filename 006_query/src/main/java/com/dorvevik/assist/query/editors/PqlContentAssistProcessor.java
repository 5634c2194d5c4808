package com.dorvevik.assist.query.editors;

import com.dorvevik.assist.core.model.dom.IDomComponent;
import com.dorvevik.assist.query.predicate.attributes.AttributeList;
import com.dorvevik.assist.query.predicate.operators.OperatorsList;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ContextInformationValidator;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Provides content completion for the PQL expression editor.
 */
class PqlContentAssistProcessor implements IContentAssistProcessor {

    private IContextInformationValidator contextInfoValidator = new ContextInformationValidator(this);
    private SuggestionTracker mWordTracker;
    private String mClassName;

    /**
     * Maps a reference attribute name to the class it refers to. Every AttributeList loaded below
     * adds to it and nothing clears it, so after a '.' a name can match an attribute of any class
     * loaded earlier.
     */
    private Map<String, String> mRefAttributeMap = new HashMap<String, String>();
    /**
     * Reused across calls and cleared at the start of attribute mode.
     */
    private Set<String> mProposals = new HashSet<String>();
    protected HashMap<String, IDomComponent> mShapes;

    private String lastError = null;

    /**
     * Values compared against SuggestionTracker.getSuggestionType(). computeCompletionProposals
     * has no branch for SUGGEST_OPERATORS_AND_ATTRIBUTES, so it returns null for that value and
     * for any unknown value.
     */
    public static final int SUGGEST_OPERATORS_AND_ATTRIBUTES = 0;
    public static final int SUGGEST_OPERATORS = 1;
    public static final int SUGGEST_ATTRIBUTES = 2;

    /**
     * Built once when the class loads, from the key set of OperatorsList.getTokens(), so the order
     * follows that key set's iteration. The String[].class argument turns the Object[] into a
     * String[]; a key that is not a String makes the copy throw ArrayStoreException.
     */
    protected static final String[] operatorProposals = Arrays
            .copyOf(OperatorsList.getTokens().keySet().toArray(), OperatorsList
                    .getTokens().keySet().toArray().length, String[].class);

    /**
     * Constructor. Initializes the autocompletion.
     * 
     * @param tracker
     *            Provides a SuggestionTracker for the autocomplete. Determines
     *            what type of suggestions are made.
     * @param shapes
     *            The shapes used to look up class attributes.
     */
    public PqlContentAssistProcessor(SuggestionTracker tracker,
            HashMap<String, IDomComponent> shapes) {
        mWordTracker = tracker;
        mShapes = shapes;
    }

    /**
     * Set the class name for which the autocomplete is being done.
     * 
     * @param name
     *            Class name.
     */
    public void setClassName(String name) {
        mClassName = name;
    }

    /**
     * Set the shapes for the current class.
     * 
     * @param shapes
     *            The shapes to set.
     */
    public void setShapes(HashMap<String, IDomComponent> shapes) {
        mShapes = shapes;
    }

    /**
     * Computes a set of completion proposals based on the current class
     * attributes.
     * 
     * @see ContentAssistant
     * @see IContentAssistProcessor
     * 
     * @param viewer
     *            The viewer for which suggestions are to be produced.
     * @param offset
     *            The offset within the document for which completions should be
     *            computed.
     * @return An array of completion proposals or null if no proposals can be
     *         computed ICompletionProposal[].
     */
    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
            int offset) {

        ICompletionProposal[] result = null;

        // Operator mode offers every operator, whatever has been typed before the offset.
        if (mWordTracker.getSuggestionType() == SUGGEST_OPERATORS) {
            result = new ICompletionProposal[operatorProposals.length];
            for (int i = 0; i < operatorProposals.length; i++) {
                IContextInformation info = new ContextInformation(
                        operatorProposals[i],
                        MessageFormat
                                .format(MessageUtil
                                        .getString("CompletionProcessor.Proposal.ContextInfo.pattern"), //$NON-NLS-1$
                                        operatorProposals[i]));
                // Inserts at offset, replacing 0 characters, and leaves the cursor after the
                // inserted text, with no image.
                result[i] = new CompletionProposal(
                        operatorProposals[i],
                        offset,
                        0,
                        operatorProposals[i].length(),
                        null,
                        operatorProposals[i],
                        info,
                        MessageFormat
                                .format(MessageUtil
                                        .getString("CompletionProcessor.Proposal.hoverinfo.pattern"), //$NON-NLS-1$
                                        operatorProposals[i]));
            }
        } else if (mWordTracker.getSuggestionType() == SUGGEST_ATTRIBUTES) {

            // Cleared so proposals from the previous invocation cannot leak into this one.
            mProposals.clear();

            // Checks whether a '.' character was typed. If so, updates suggestions
            // based on that context. Otherwise provides regular autocomplete
            // suggestions.
            final IDocument document = viewer.getDocument();
            // The dot lookup runs only when offset is at least 3. Otherwise the current class
            // supplies the proposals.
            int caretPos = offset - 1;
            if (caretPos > 1) {
                // Determine what the last word is that comes before the
                // caret.
                String[] textsSeparatedBySpace = document.get().substring(0, offset).split(" ");
                String lastSection = null;
                if (textsSeparatedBySpace.length > 0)
                    lastSection = textsSeparatedBySpace[textsSeparatedBySpace.length - 1];
                else
                    lastSection = document.get().substring(0, offset);

                // If the last section ends with a '.' character then
                // determine if a reference attribute possibly ends with the
                // '.' character, and then if so suggest attributes for the
                // referenced class (if possible).
                if (lastSection.endsWith(".")) {

                    // Example: "emp.dept." becomes "emp.dept", splits into ["emp", "dept"], and
                    // only "dept" is looked up.
                    final String textWithoutDot = lastSection.substring(0,
                            lastSection.length() - 1);

                    // Search the attribute map for a match to the last section.
                    String[] textsSeparatedByDot = textWithoutDot.split("\\.");
                    String referencedClassName = null;
                    // The array is empty only when the text before the final dot is made of dots
                    // alone, for example "..". A BadLocationException in that branch leaves
                    // referencedClassName null.
                    if (textsSeparatedByDot.length > 0)
                        referencedClassName = mRefAttributeMap
                                .get(textsSeparatedByDot[textsSeparatedByDot.length - 1]);
                    else {
                        try {
                            referencedClassName = mRefAttributeMap.get(document
                                    .get(0, caretPos - 2));
                        } catch (BadLocationException e) {
                        }
                    }

                    // If there was a match then load up an attribute list
                    // for this reference class name.
                    if (referencedClassName != null) {

                        try {
                            // The referenced class's own reference attributes are merged into the
                            // map, so a longer path such as "a.b." can resolve on a later call. A
                            // CoreException or an empty proposal set leaves mProposals empty, so
                            // the current-class fallback below runs.
                            AttributeList attributeList = AttributeList
                                    .createAttributeList(referencedClassName,
                                            mShapes, null, 0);
                            mRefAttributeMap.putAll(attributeList
                                    .getRefAttributeMap());
                            Set<String> setOfProposals = attributeList.getProposals();
                            if (!setOfProposals.isEmpty()) {
                                mProposals.addAll(setOfProposals);
                            }
                        } catch (CoreException ex) {
                        }
                    }
                }
            }

            // Otherwise if the proposals have not been set then use the
            // current class as context for the auto complete.
            if (mProposals.size() == 0) {

                try {
                    AttributeList attributeList = AttributeList
                            .createAttributeList(mClassName, mShapes, null, 0);
                    mProposals.addAll(attributeList.getProposals());
                    mRefAttributeMap.putAll(attributeList.getRefAttributeMap());
                } catch (CoreException e) {
                }
            }

            // The array length equals the set size. Order follows HashSet iteration, which is
            // unspecified.
            result = new ICompletionProposal[mProposals.size()];
            int i = 0;
            for (String proposal : mProposals) {
                IContextInformation info = new ContextInformation(
                        proposal,
                        MessageFormat
                                .format(MessageUtil
                                        .getString("CompletionProcessor.Proposal.ContextInfo.pattern"), //$NON-NLS-1$
                                        proposal));
                result[i++] = new CompletionProposal(
                        proposal,
                        offset,
                        0,
                        proposal.length(),
                        null,
                        proposal,
                        info,
                        MessageFormat
                                .format(MessageUtil
                                        .getString("CompletionProcessor.Proposal.hoverinfo.pattern"), //$NON-NLS-1$
                                        proposal));
            }
        }
        return result;
    }

    private ICompletionProposal[] buildProposals(List suggestions,
            String replacedWord, int offset) {
        ICompletionProposal result[] = new ICompletionProposal[suggestions
                .size()];
        int index = 0;
        for (Iterator i = suggestions.iterator(); i.hasNext();) {
            String currSuggestion = (String) i.next();
            result[index] = new CompletionProposal(currSuggestion, offset,
                    replacedWord.length(), currSuggestion.length());
            index++;
        }

        return result;
    }

    /**
     * Returns a set of information contexts that are valid for display given
     * the document location a which the current invocation is taking place.
     * This implementation returns null.
     * 
     * @param viewer
     *            the viewer for which context information is being computed
     * @param documentOffset
     *            an offset into the document for which context information
     *            should be computed
     * @return an array of context information objects or null if no context
     *         could be found
     */
    @Override
	public IContextInformation[] computeContextInformation(
            ITextViewer viewer, int documentOffset) {
        // This is the only assignment of lastError. getErrorMessage returns null until context
        // information is first requested, and this text from then on.
        lastError = "No Context Information available";
        return null;
    }

    /**
     * Returns a set of characters which when pressed should trigger the
     * opening of a content completion proposal which computes code completion
     * proposals.
     * 
     * @return the auto activation characters for completion proposal or null
     *         if no auto activation is desired
     */
    @Override
	public char[] getCompletionProposalAutoActivationCharacters() {
        // Typing '.' after a reference attribute opens the attribute list for the referenced
        // class.
        return new char[] { '.', '(' };
    }

    /**
     * Returns a set of characters which when pressed should trigger the
     * opening of a content completion proposal which displays a context
     * information object.
     * <P>
     * This implementation returns null
     * 
     * @return the auto activation characters for context information or null
     *         if no auto activation is desired, that is the case for this
     *         class
     */
    @Override
	public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    /**
     * Returns the reason why this content assist processor was not able to
     * compute any proposals.
     * 
     * @return an error message or <code>null</code> if no error occured
     */
    @Override
	public String getErrorMessage() {
        return lastError;
    }

    /**
     * Returns a validator which determines when displayed context information
     * becomes invalid.
     * 
     * @return the validator to use in order to determine whether displayed
     *         context information is still valid
     */
    @Override
	public IContextInformationValidator getContextInformationValidator() {
        return contextInfoValidator;
    }

}
