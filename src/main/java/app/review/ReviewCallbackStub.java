/*
 * Binder stub for the in-app review service callback. It holds the request handler, a tagged
 * logger and the task callback, and registers itself under the callback interface descriptor.
 */
package app.review;

import logging.ServiceLogger;

import tasks.ReviewTaskCallback;

import binders.BinderStub;

public final class ReviewCallbackStub extends BinderStub {
    public final ReviewRequestHandler requestHandler;
    public final ServiceLogger logger;
    public final ReviewTaskCallback callback;

    public ReviewCallbackStub(ReviewRequestHandler requestHandler, ReviewTaskCallback callback) {
        super(4);
        ServiceLogger logger =
                new ServiceLogger("OnRequestInstallCallback", 4);
        this.requestHandler = requestHandler;
        // Registering the descriptor lets an in-process queryLocalInterface call for that
        // descriptor return this object directly.
        this.attachInterface(this, "com.google.android.play.core.inappreview.protocol.IInAppReviewServiceCallback");
        this.logger = logger;
        this.callback = callback;
    }
}
