/*
 * Runs AsyncTask subclasses on the shared thread pool instead of the default serial executor, and
 * tells an optional ParallelTaskQueue when each task finishes. Subclasses put their result
 * handling in onPostExecuted, which the final onPostExecute wraps.
 */
package de.cytelin.secom.basics;

import android.os.AsyncTask;

public abstract class ParallelAsyncTask<S, T, U> extends AsyncTask<S, T, U> {
  
  private ParallelTaskQueue scheduler;
  
  public void executeParallel() {
    // The cast passes a null varargs array, so doInBackground receives null as its parameters.
    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (S[]) null);
  }
  
  public void executeParallel(ParallelTaskQueue scheduler) {
    this.scheduler = scheduler;
    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (S[]) null);
  }
  
  public void executeParallel(ParallelTaskQueue scheduler, S[] params) {
    this.scheduler = scheduler;
    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
  }
  
  public void executeParallel(S[] params) {
    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
  }
  
  protected void onPostExecuted(U nothing) { }
  
  @Override
  protected void onPostExecute(U u) {
    // The finally block reports completion to the queue even when onPostExecuted throws.
    try {
      onPostExecuted(u);
      super.onPostExecute(u);
    }
    finally {
      if (scheduler != null) {
        scheduler.onTaskDone();
      }
    }
  }
  
  
}
