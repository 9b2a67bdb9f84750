/*
 * Row variant that adds nothing to the base holder's views or styling.
 */
package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

import android.view.ViewGroup

class QuestionsRegistrationSelectedVH(parent: ViewGroup) : QuestionsRegistrationBaseVH(parent) {
}
