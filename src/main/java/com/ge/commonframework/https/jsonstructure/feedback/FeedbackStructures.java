/*
 * Request body of postFeedback; declares no fields of its own.
 */
package com.ge.commonframework.https.jsonstructure.feedback;

public class FeedbackStructures {
}
