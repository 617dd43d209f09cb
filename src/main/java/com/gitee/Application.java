/*
 * Starts the Spring Boot application, with auto-configuration and component scanning rooted at
 * this class's package.
 */
package com.gitee;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class Application
{
    /**
     * springboot入口函数
     */
    public static void main(String[] args)
    {
        SpringApplication.run(Application.class, args);
    }
}
