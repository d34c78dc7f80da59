/*
 * Turns each of four qualified executors from the dependency container into a coroutine
 * dispatcher. Each enum constant is an InstanceFactory whose create looks up the Executor
 * registered under its own qualifier and passes it to CoroutineLauncher.asDispatcher. The
 * constants differ only in the qualifier class used in the key, and the lookup runs on every
 * create call.
 */
package app.executors

import components.InstanceFactory
import components.QualifiedKey
import concurrency.CoroutineLauncher
import container.DependencyContainer
import qualifiers.BackgroundQualifier
import qualifiers.BlockingQualifier
import qualifiers.LightweightQualifier
import qualifiers.UiQualifier
import java.util.concurrent.Executor

enum class ExecutorProvider : InstanceFactory {
    BLOCKING() {
        override fun create(componentContainer: DependencyContainer): Any {
            // The cast fails with ClassCastException if the value stored under this key is not an
            // Executor.
            return CoroutineLauncher.asDispatcher(componentContainer.get(QualifiedKey(BlockingQualifier::class.java, Executor::class.java)) as Executor)
        }
    },
    LIGHTWEIGHT() {
        override fun create(componentContainer: DependencyContainer): Any {
            return CoroutineLauncher.asDispatcher(componentContainer.get(QualifiedKey(LightweightQualifier::class.java, Executor::class.java)) as Executor)
        }
    },
    BACKGROUND() {
        override fun create(componentContainer: DependencyContainer): Any {
            return CoroutineLauncher.asDispatcher(componentContainer.get(QualifiedKey(BackgroundQualifier::class.java, Executor::class.java)) as Executor)
        }
    },
    UI() {
        override fun create(componentContainer: DependencyContainer): Any {
            return CoroutineLauncher.asDispatcher(componentContainer.get(QualifiedKey(UiQualifier::class.java, Executor::class.java)) as Executor)
        }
    }
}
