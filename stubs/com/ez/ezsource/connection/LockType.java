// Stand-in for the workbench that loads this plug-in: how a project's repository is locked.
package com.ez.ezsource.connection;

public enum LockType
{
   Shared, Exclusive
}
