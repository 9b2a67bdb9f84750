// Stands in for the closed SDK's InputResponseType: the common type of every input the user gives.
package com.ts.mobile.sdk;

public interface InputResponseType {
}
