/*
 * Gson TypeToken for parsing JSON into an ArrayList whose EmployeeEntity elements are typed
 * non-null.
 */
package vn.cyretro.taskgov.entity.task

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.cyretro.taskgov.entity.member.EmployeeEntity

class TaskDetailEntityCombination : TypeToken<ArrayList<EmployeeEntity>>()
