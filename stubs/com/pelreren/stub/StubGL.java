/*
 * Stand-in for an OpenGL ES 1 driver (GL10): a renderer is not rebuilt here. It hands out
 * texture names, counts the draw calls and ignores every other call.
 */
package com.pelreren.stub;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class StubGL {
	private int nextTexture = 1;
	/** glDrawArrays calls so far. */
	public int draws;

	public GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "glGenTextures":
						int[] ids = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) ids[(Integer) args[2] + i] = nextTexture++;
						return null;
					case "glDrawArrays":
						draws++;
						return null;
					case "glGetError":
						return GL10.GL_NO_ERROR;
					}
					Class<?> r = method.getReturnType();
					return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : null;
				});
	}
}
